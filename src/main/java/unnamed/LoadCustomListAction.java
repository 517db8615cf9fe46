package unnamed;

final class LoadCustomListAction implements Action {
    public final void run() {
        if (SongLists.userLists.length <= 0) {
		  Toast.show("无自定义列表", 50);
		} else {
		  final SelectSongThread thread = new SelectSongThread();
		  thread.start();
		}
    }
}

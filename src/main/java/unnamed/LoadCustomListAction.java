package unnamed;

final class LoadCustomListAction implements Action {
    public final void run() {
        if (PlayerUtil.userLists.length <= 0) {
		  MessageBox.show("无自定义列表", 50);
		} else {
		  final SelectSongThread thread = new SelectSongThread();
		  thread.start();
		}
    }
}

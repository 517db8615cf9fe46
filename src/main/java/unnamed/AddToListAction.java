/*
 * Shows a toast when the user has no custom song lists; otherwise starts an AddToListThread.
 */
package unnamed;

final class AddToListAction implements Action {
    public final void run() {
        if (SongLists.userLists.length <= 0) {
		  Toast.show("无自定义列表", 50);
		} else {
		  final AddToListThread thread = new AddToListThread();
		  thread.start();
		}
    }
}

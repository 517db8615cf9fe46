/*
 * Deferred menu action: when run, it starts a DeleteDownloadedThread on itself, and that thread
 * reads the DownloadManager and the finished-record index back through the two static getters.
 */
package unnamed;

final class DeleteDownloadedAction implements Action
{
    private final int index;
    private final DownloadManager manager;

    DeleteDownloadedAction(DownloadManager manager, final int index) {
        this.manager = manager;
        this.index = index;
    }

    public final void run() { new DeleteDownloadedThread(this).start(); }

    static DownloadManager getManager(DeleteDownloadedAction callback) { return callback.manager; }

    static int getIndex(DeleteDownloadedAction callback) { return callback.index; }
}

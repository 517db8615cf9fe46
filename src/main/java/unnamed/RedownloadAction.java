/*
 * Keeps a DownloadManager and an index. Its run hands the action to a new RedownloadThread, which
 * reads both values back through the two static getters.
 */
package unnamed;

final class RedownloadAction implements Action
{
    private final int index;
    private final DownloadManager manager;

    RedownloadAction(DownloadManager manager, final int index) {
        this.manager = manager;
        this.index = index;
    }

    public final void run() { new RedownloadThread(this).start(); }

    static DownloadManager getManager(RedownloadAction callback) { return callback.manager; }

    static int getIndex(RedownloadAction callback) { return callback.index; }
}

package unnamed;

final class PurchaseCallbackB implements Action
{
    private final int index;
    private final DownloadManager manager;

    PurchaseCallbackB(DownloadManager manager, final int index) {
        this.manager = manager;
        this.index = index;
    }

    public final void run() { new RedownloadThread(this).start(); }

    static DownloadManager getManager(PurchaseCallbackB callback) { return callback.manager; }

    static int getIndex(PurchaseCallbackB callback) { return callback.index; }
}

package unnamed;

final class PurchaseCallbackA implements Action
{
    private final int index;
    private final DownloadManager manager;

    PurchaseCallbackA(DownloadManager manager, final int index) {
        this.manager = manager;
        this.index = index;
    }

    public final void run() { new DeleteDownloadedThread(this).start(); }

    static DownloadManager getManager(PurchaseCallbackA callback) { return callback.manager; }

    static int getIndex(PurchaseCallbackA callback) { return callback.index; }
}

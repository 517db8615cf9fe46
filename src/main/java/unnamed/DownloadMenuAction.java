package unnamed;

// Menu action of the download manager. "删除任务" (the default) asks and deletes the selected task on its
// own thread; the other commands start the queue, stop it, or clear the finished records.
final class DownloadMenuAction implements Action {
    /**
     * Command codes. Any value other than START_ALL, STOP or CLEAR_RECORDS takes the delete path
     * in run.
     */
    static final int DELETE_TASK = 0;
    static final int START_ALL = 1;
    static final int STOP = 2;
    static final int CLEAR_RECORDS = 3;

    private final DownloadManager owner;
    private final int command;

    DownloadMenuAction(DownloadManager owner) {
        this(owner, DELETE_TASK);
    }

    DownloadMenuAction(DownloadManager owner, int command) {
        this.owner = owner;
        this.command = command;
    }

    public final void run() {
        switch (command) {
        case START_ALL:
            owner.startDownloads();
            return;
        case STOP:
            owner.stopDownloads();
            return;
        case CLEAR_RECORDS:
            owner.reset();
            Toast.show("\u8bb0\u5f55\u5df2\u6e05\u9664", 50);
            return;
        // Deletion runs on its own thread, so this method returns without waiting for it.
        default:
            new DeleteTaskThread(this).start();
        }
    }

    /**
     * Static accessor that lets code holding only this action reach its manager.
     */
    static DownloadManager getOwner(DownloadMenuAction action) {
        return action.owner;
    }
}

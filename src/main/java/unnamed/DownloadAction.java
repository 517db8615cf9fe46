package unnamed;

final class DownloadAction implements Action {
    private final int index;
    private final AddToListAction owner;

    DownloadAction(AddToListAction owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    public final void run() {
        new DownloadThread(this).start();
    }

    static AddToListAction getOwner(DownloadAction action) {
        return action.owner;
    }

    static int getIndex(DownloadAction action) {
        return action.index;
    }
}

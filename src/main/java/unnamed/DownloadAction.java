package unnamed;

final class DownloadAction implements Action {
    private final int index;
    private final ShowEditMenuTask owner;

    DownloadAction(ShowEditMenuTask owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    public final void run() {
        new DownloadThread(this).start();
    }

    static ShowEditMenuTask getOwner(DownloadAction action) {
        return action.owner;
    }

    static int getIndex(DownloadAction action) {
        return action.index;
    }
}

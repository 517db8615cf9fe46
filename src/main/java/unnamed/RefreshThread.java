package unnamed;

final class RefreshThread extends Thread {
    private final SyncTask owner;

    RefreshThread(SyncTask owner) {
        this.owner = owner;
    }

    public final void run() {
        AppState.readTags = false;
        SyncTask.getOwner(this.owner).refresh(true);
    }
}

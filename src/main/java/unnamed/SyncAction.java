package unnamed;

final class SyncAction implements Action {
    private final ShowEditMenuTask owner;

    SyncAction(ShowEditMenuTask owner) {
        this.owner = owner;
    }

    public final void run() {
        new RequestThread(this).start();
    }

    static ShowEditMenuTask getOwner(SyncAction action) {
        return action.owner;
    }
}

package unnamed;

final class SyncAction implements Action {
    private final AddToListAction owner;

    SyncAction(AddToListAction owner) {
        this.owner = owner;
    }

    public final void run() {
        new RequestThread(this).start();
    }

    static AddToListAction getOwner(SyncAction action) {
        return action.owner;
    }
}

package unnamed;

final class OnlineAddToQueueAction implements Action {
    private final ShowEditMenuTask owner;

    OnlineAddToQueueAction(ShowEditMenuTask owner) {
        this.owner = owner;
    }

    public final void run() {
        new OnlineAddToQueueThread(this).start();
    }

    static ShowEditMenuTask getOwner(OnlineAddToQueueAction action) {
        return action.owner;
    }
}

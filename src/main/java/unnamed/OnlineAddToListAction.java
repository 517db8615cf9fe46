package unnamed;

final class OnlineAddToListAction implements Action {
    private final int index;
    private final ShowEditMenuTask owner;

    OnlineAddToListAction(ShowEditMenuTask owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    public final void run() {
        new OnlineAddToListThread(this).start();
    }

    static ShowEditMenuTask getOwner(OnlineAddToListAction action) {
        return action.owner;
    }

    static int getIndex(OnlineAddToListAction action) {
        return action.index;
    }
}

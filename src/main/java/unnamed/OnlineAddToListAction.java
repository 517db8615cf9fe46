/*
 * Remembers the menu that created it and the index of the target user list, then starts an
 * OnlineAddToListThread that reads both back through the static getters.
 */
package unnamed;

final class OnlineAddToListAction implements Action {
    private final int index;
    private final ShowAddToListMenuAction owner;

    OnlineAddToListAction(ShowAddToListMenuAction owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    public final void run() {
        new OnlineAddToListThread(this).start();
    }

    static ShowAddToListMenuAction getOwner(OnlineAddToListAction action) {
        return action.owner;
    }

    static int getIndex(OnlineAddToListAction action) {
        return action.index;
    }
}

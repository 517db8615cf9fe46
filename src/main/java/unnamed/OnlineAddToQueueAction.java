/*
 * Starts an OnlineAddToQueueThread for the menu that created it; the thread reads the song's
 * details from that menu through getOwner.
 */
package unnamed;

final class OnlineAddToQueueAction implements Action {
    private final ShowAddToListMenuAction owner;

    OnlineAddToQueueAction(ShowAddToListMenuAction owner) {
        this.owner = owner;
    }

    public final void run() {
        new OnlineAddToQueueThread(this).start();
    }

    static ShowAddToListMenuAction getOwner(OnlineAddToQueueAction action) {
        return action.owner;
    }
}

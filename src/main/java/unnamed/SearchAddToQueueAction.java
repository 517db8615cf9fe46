/*
 * Action tied to a BuildMenuAction. Its run starts a SearchAddToQueueThread, which reads the
 * menu's song data back through the static getOwner.
 */
package unnamed;

final class SearchAddToQueueAction implements Action {
    private final BuildMenuAction owner;

    SearchAddToQueueAction(BuildMenuAction owner) {
        this.owner = owner;
    }

    public final void run() {
        new SearchAddToQueueThread(this).start();
    }

    static BuildMenuAction getOwner(SearchAddToQueueAction command) {
        return command.owner;
    }
}

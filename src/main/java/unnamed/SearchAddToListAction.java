/*
 * Carries a target list index and its BuildMenuAction owner to an AddSongThread. Each run starts a
 * new thread, which reads both values through the static getters.
 */
package unnamed;

final class SearchAddToListAction implements Action {
    private final int listIndex;
    private final BuildMenuAction owner;

    SearchAddToListAction(BuildMenuAction owner, int listIndex) {
        this.owner = owner;
        this.listIndex = listIndex;
    }

    public final void run() {
        new AddSongThread(this).start();
    }

    static BuildMenuAction getOwner(SearchAddToListAction command) {
        return command.owner;
    }

    static int getListIndex(SearchAddToListAction command) {
        return command.listIndex;
    }
}

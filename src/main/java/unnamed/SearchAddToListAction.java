package unnamed;

final class SearchAddToListAction implements Action {
    private final int index;
    private final BuildMenuAction owner;

    SearchAddToListAction(BuildMenuAction owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    public final void run() {
        new AddSongThread(this).start();
    }

    static BuildMenuAction getOwner(SearchAddToListAction command) {
        return command.owner;
    }

    static int getIndex(SearchAddToListAction command) {
        return command.index;
    }
}

package unnamed;

/**
 * Steps the search page back through PrevPageThread.
 */
final class PrevPageAction implements Action
{
    private final SearchPage owner;

    PrevPageAction(SearchPage owner) {
        this.owner = owner;
    }

    public final void run() {
        // The work runs on a background thread
        new PrevPageThread(owner).start();
    }
}

package unnamed;

final class NextPageAction implements Action
{
    private final SearchPage owner;

    NextPageAction(SearchPage owner) {
        this.owner = owner;
    }

    public final void run() {
        // The work runs on a background thread
        new NextPageThread(owner).start();
    }
}

package unnamed;

// Background next page thread for search results
final class NextPageAltThread extends Thread {
    private final SearchPage owner;

    NextPageAltThread(SearchPage owner) {
        this.owner = owner;
    }

    public final void run() {
        BaseCanvas.busy = true;
        this.owner.loadNextPage();
        BaseCanvas.busy = false;
    }
}

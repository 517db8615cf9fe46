package unnamed;

// Background next page thread for search results
final class NextPageThread extends Thread {
    private final SearchPage owner;

    NextPageThread(SearchPage owner) {
        this.owner = owner;
    }

    /**
     * Busy is raised for the whole load, so the dispatcher holds input and paint shows the loading
     * overlay.
     */
    public final void run() {
        BaseCanvas.busy = true;
        this.owner.loadNextPage();
        BaseCanvas.busy = false;
    }
}

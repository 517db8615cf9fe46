package unnamed;

// Background previous page thread for search results
final class PrevPageThread extends Thread {
    private final SearchPage owner;

    PrevPageThread(SearchPage owner) {
        this.owner = owner;
    }

    /**
     * Busy is raised for the whole load, so the dispatcher holds input and paint shows the loading
     * overlay.
     */
    public final void run() {
        BaseCanvas.busy = true;
        this.owner.loadPrevPage();
        BaseCanvas.busy = false;
    }
}

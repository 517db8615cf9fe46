package unnamed;

// Background previous page thread for search results
final class PrevPageAltThread extends Thread {
    private final SearchPage owner;

    PrevPageAltThread(SearchPage owner) {
        this.owner = owner;
    }

    public final void run() {
        BaseCanvas.busy = true;
        this.owner.loadPrevPage();
        BaseCanvas.busy = false;
    }
}

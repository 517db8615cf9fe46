/*
 * Runs a search on a worker thread. The listener's owner searches its stored query first. It then
 * builds its result list, but only if BaseCanvas.cancelled is not set once the search returns.
 */
package unnamed;

final class QuerySearchThread extends Thread {
    private final SearchInputListener owner;

    QuerySearchThread(SearchInputListener owner) {
        this.owner = owner;
    }

    public final void run() {
        SearchInputListener.getOwner(owner).search(
                SearchInputListener.getOwner(owner).query, "u", 0, 10);
        if (!BaseCanvas.cancelled) {
            SearchInputListener.getOwner(owner).buildResultList();
        }
    }
}

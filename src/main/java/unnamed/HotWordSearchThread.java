package unnamed;

final class HotWordSearchThread extends Thread {
    private final SearchPage owner;

    HotWordSearchThread(SearchPage owner) {
        this.owner = owner;
    }

    public final void run() {
        // Search for the selected hot word without its first character
        owner.search(owner.hotWords[owner.focusRow][owner.focusCol].substring(1, owner.hotWords[owner.focusRow][owner.focusCol].length()), "s", 0, 10);
        // Builds the result list only when the search was not cancelled while it ran.
        if (!BaseCanvas.cancelled) {
            owner.buildResultList();
        }
    }
}

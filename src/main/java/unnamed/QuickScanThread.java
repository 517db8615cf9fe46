/*
 * Refreshes the playlist screen on its own thread. AppState.readTags is cleared before the
 * refresh, so the refresh runs with that flag off.
 */
package unnamed;

final class QuickScanThread extends Thread {
    private final QuickScanAction owner;

    QuickScanThread(QuickScanAction owner) {
        this.owner = owner;
    }

    public final void run() {
        AppState.readTags = false;
        QuickScanAction.getOwner(this.owner).refresh(true);
    }
}

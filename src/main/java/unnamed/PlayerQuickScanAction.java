package unnamed;

// Player menu: shows the playlist screen and starts the quick song scan.
// The actual work is delegated to PlayerQuickScanThread.
final class PlayerQuickScanAction implements Action {
    /**
     * Returns at once; the scan continues on its own thread.
     */
    public final void run() {
        new PlayerQuickScanThread().start();
    }
}

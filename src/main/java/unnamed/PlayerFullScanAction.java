/*
 * Starts a new PlayerFullScanThread on each run, so the scan never runs on the calling thread.
 */
package unnamed;

// Starts a PlayerFullScanThread.
final class PlayerFullScanAction implements Action {
    public final void run() {
        new PlayerFullScanThread().start();
    }
}

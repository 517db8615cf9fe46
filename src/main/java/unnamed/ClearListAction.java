/*
 * Starts a ClearListThread, so clearing runs off the calling thread.
 */
package unnamed;

final class ClearListAction implements Action {
    public final void run() {
        new ClearListThread().start();
    }
}

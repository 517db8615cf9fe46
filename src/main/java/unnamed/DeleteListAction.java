/*
 * Starts a DeleteListThread, so deletion runs off the calling thread.
 */
package unnamed;

final class DeleteListAction implements Action {
    public final void run() {
        new DeleteListThread().start();
    }
}

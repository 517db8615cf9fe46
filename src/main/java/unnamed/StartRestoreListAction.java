/*
 * Starts a RestoreListThread with this action and returns without waiting for it.
 */
package unnamed;

final class StartRestoreListAction implements Action {
    private final PlaylistScreen owner;

    StartRestoreListAction(PlaylistScreen screen) {
        this.owner = screen;
    }

    public final void run() {
        new RestoreListThread(this).start();
    }
}

/*
 * Starts a CloudSyncThread with this action and returns without waiting for it.
 */
package unnamed;

final class StartPlaylistSyncAction implements Action {
    private final PlaylistScreen owner;

    StartPlaylistSyncAction(PlaylistScreen screen) {
        this.owner = screen;
    }

    public final void run() {
        new CloudSyncThread(this).start();
    }
}

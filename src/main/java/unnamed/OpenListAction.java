/*
 * Hides the popup menu and replays a release of key -5 on the playlist screen, reusing that key's
 * handling.
 */
package unnamed;

final class OpenListAction implements Action {
    private final PlaylistScreen owner;

    OpenListAction(PlaylistScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.popupMenu.visible = false;
        owner.keyReleased(-5);
    }
}

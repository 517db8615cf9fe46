package unnamed;

final class CloseAction implements Action {
    private final PlaylistScreen owner;

    CloseAction(PlaylistScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.popupMenu.visible = false;
        owner.keyReleased(-5);
    }
}

package unnamed;

final class FolderActionCommand implements Action {
    private final TrackListScreen owner;

    FolderActionCommand(TrackListScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        new PlaylistSyncThread(this).start();
    }

    static TrackListScreen getOwner(FolderActionCommand command) {
        return command.owner;
    }
}

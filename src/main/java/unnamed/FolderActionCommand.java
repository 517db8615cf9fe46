package unnamed;

final class FolderActionCommand implements Action {
    private final BuildMenuAction owner;

    FolderActionCommand(BuildMenuAction owner) {
        this.owner = owner;
    }

    public final void run() {
        new PlaylistSyncThread(this).start();
    }

    static BuildMenuAction getOwner(FolderActionCommand command) {
        return command.owner;
    }
}

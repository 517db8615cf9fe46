package unnamed;

final class TrackActionCommand implements Action {
    private final int index;
    private final BuildMenuAction owner;

    TrackActionCommand(BuildMenuAction owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    public final void run() {
        new AddSongThread(this).start();
    }

    static BuildMenuAction getOwner(TrackActionCommand command) {
        return command.owner;
    }

    static int getIndex(TrackActionCommand command) {
        return command.index;
    }
}

package unnamed;

final class TrackActionCommand implements Action {
    private final int index;
    private final TrackListScreen owner;

    TrackActionCommand(TrackListScreen owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    public final void run() {
        new AddSongThread(this).start();
    }

    static TrackListScreen getOwner(TrackActionCommand command) {
        return command.owner;
    }

    static int getIndex(TrackActionCommand command) {
        return command.index;
    }
}

package unnamed;

// "提前0.5秒": show the lyrics half a second earlier (mirror of LyricsLaterAction).
final class LyricsEarlierAction implements Action {
    private final LyricsScreen owner;

    LyricsEarlierAction(LyricsScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        // Nothing changes without a current song that has lyrics.
        if (AppState.playerModule.currentSong == null) {
            return;
        }
        if (AppState.playerModule.currentSong.lyrics == null) {
            return;
        }
        // This adds 50 and LyricsLaterAction subtracts 50, so one press of each cancels out.
        AppState.playerModule.timeOffset += 50;
        owner.tipTimer = 40;
    }
}

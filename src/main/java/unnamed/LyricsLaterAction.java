/*
 * Lowers the player's lyric timeOffset by 50 and sets the owner screen's tipTimer to 40, only
 * while a song with lyrics is playing. Repeated runs add up.
 */
package unnamed;

final class LyricsLaterAction implements Action {
    private final LyricsScreen owner;

    LyricsLaterAction(LyricsScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        if (AppState.playerModule.currentSong == null) {
            return;
        }
        if (AppState.playerModule.currentSong.lyrics == null) {
            return;
        }
        AppState.playerModule.timeOffset -= 50;
        owner.tipTimer = 40;
    }
}

/*
 * Sets the player's lyric timeOffset back to 0, dropping all earlier shifts.
 */
package unnamed;

final class ResetLyricsOffsetAction implements Action {
    public final void run() {
        AppState.playerModule.timeOffset = 0;
    }
}

/*
 * Sets the shared playMode to 4, the top of LyricsScreen's 1-to-4 cycle.
 */
package unnamed;

final class PlaylistShuffleModeAction implements Action {
   public final void run() {
      MusicPlayer.playMode = 4;
   }
}

/*
 * Sets the shared player play mode to 1 when run.
 */
package unnamed;

final class PlaylistRepeatOneModeAction implements Action {
   public final void run() {
      MusicPlayer.playMode = 1;
   }
}

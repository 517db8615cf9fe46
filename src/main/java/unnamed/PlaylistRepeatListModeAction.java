/*
 * Sets the shared player play mode to 3 when run.
 */
package unnamed;

final class PlaylistRepeatListModeAction implements Action {
   public final void run() {
      MusicPlayer.playMode = 3;
   }
}

/*
 * Sets the shared player play mode to 2 when run.
 */
package unnamed;

final class PlaylistInOrderModeAction implements Action {
   public final void run() {
      MusicPlayer.playMode = 2;
   }
}

/*
 * Sets the shared static MusicPlayer.playMode to 2 and saves the configuration.
 */
package unnamed;

final class PlayerInOrderModeAction implements Action {
   @Override
   public final void run() {
      MusicPlayer.playMode = 2;
      AppState.saveConfig();
   }
}

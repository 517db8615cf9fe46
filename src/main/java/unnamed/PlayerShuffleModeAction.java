/*
 * Sets the shared static MusicPlayer.playMode to 4 and saves the configuration.
 */
package unnamed;

final class PlayerShuffleModeAction implements Action {
   @Override
   public final void run() {
      MusicPlayer.playMode = 4;
      AppState.saveConfig();
   }
}

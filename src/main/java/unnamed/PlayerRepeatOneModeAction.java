/*
 * Sets the shared static MusicPlayer.playMode to 1 and saves the configuration.
 */
package unnamed;

final class PlayerRepeatOneModeAction implements Action {
   @Override
   public final void run() {
      MusicPlayer.playMode = 1;
      AppState.saveConfig();
   }
}

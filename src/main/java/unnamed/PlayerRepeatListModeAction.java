/*
 * Sets the shared static MusicPlayer.playMode to 3 and saves the configuration.
 */
package unnamed;

final class PlayerRepeatListModeAction implements Action {
   @Override
   public final void run() {
      MusicPlayer.playMode = 3;
      AppState.saveConfig();
   }
}

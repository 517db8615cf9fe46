package unnamed;

final class ModeTwoAction implements Action {
   @Override
   public final void run() {
      MusicPlayer.playMode = 2;
      AppState.saveConfig();
   }
}

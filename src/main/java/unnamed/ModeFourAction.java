package unnamed;

final class ModeFourAction implements Action {
   @Override
   public final void run() {
      MusicPlayer.playMode = 4;
      AppState.saveConfig();
   }
}

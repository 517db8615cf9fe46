package unnamed;

final class ModeThreeAction implements Action {
   @Override
   public final void run() {
      MusicPlayer.playMode = 3;
      AppState.saveConfig();
   }
}

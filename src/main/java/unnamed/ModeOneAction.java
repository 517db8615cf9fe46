package unnamed;

final class ModeOneAction implements Action {
   @Override
   public final void run() {
      MusicPlayer.playMode = 1;
      AppState.saveConfig();
   }
}

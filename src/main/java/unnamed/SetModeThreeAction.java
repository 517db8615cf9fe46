package unnamed;

final class SetModeThreeAction implements Action {
   public final void run() {
      MusicPlayer.playMode = 3;
   }
}

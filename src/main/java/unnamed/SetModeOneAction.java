package unnamed;

final class SetModeOneAction implements Action {
   public final void run() {
      MusicPlayer.playMode = 1;
   }
}

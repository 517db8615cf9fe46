package unnamed;

final class SetModeTwoAction implements Action {
   public final void run() {
      MusicPlayer.playMode = 2;
   }
}

package unnamed;

final class SetRepeatModeTask implements Action {
   public final void run() {
      MusicPlayer.playMode = 4;
   }
}

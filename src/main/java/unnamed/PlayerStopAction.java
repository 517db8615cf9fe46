package unnamed;

final class PlayerStopAction implements Action {
   private final MusicPlayer player;

   PlayerStopAction(MusicPlayer player) {
      this.player = player;
   }

   @Override
   public final void run() {
      this.player.playPrevious();
   }
}

package unnamed;

final class PlayerPauseAction implements Action {
   private final MusicPlayer player;

   PlayerPauseAction(MusicPlayer player) {
      this.player = player;
   }

   @Override
   public final void run() {
      this.player.playNext();
   }
}

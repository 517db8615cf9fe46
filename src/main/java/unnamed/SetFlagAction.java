package unnamed;

final class SetFlagAction implements Action {

   SetFlagAction(MusicPlayer player) {
      this.player = player;
   }

   public final void run() {
      this.player.showHelp = true;
   }

   private final MusicPlayer player;
}

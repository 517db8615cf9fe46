/*
 * An action bound to one MusicPlayer that moves it to the next track when run.
 */
package unnamed;

final class PlayNextAction implements Action {
   private final MusicPlayer player;

   PlayNextAction(MusicPlayer player) {
      this.player = player;
   }

   @Override
   public final void run() {
      this.player.playNext();
   }
}

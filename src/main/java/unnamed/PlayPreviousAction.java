/*
 * An action bound to one MusicPlayer that moves it to the previous track when run.
 */
package unnamed;

final class PlayPreviousAction implements Action {
   private final MusicPlayer player;

   PlayPreviousAction(MusicPlayer player) {
      this.player = player;
   }

   @Override
   public final void run() {
      this.player.playPrevious();
   }
}

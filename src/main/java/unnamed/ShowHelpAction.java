/*
 * Turns on the given player's showHelp flag when the action runs.
 */
package unnamed;

final class ShowHelpAction implements Action {

   ShowHelpAction(MusicPlayer player) {
      this.player = player;
   }

   public final void run() {
      this.player.showHelp = true;
   }

   private final MusicPlayer player;
}

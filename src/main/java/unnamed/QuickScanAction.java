/*
 * Action bound to a PlaylistScreen. Its run starts a QuickScanThread, which reaches the screen
 * again through the static getOwner.
 */
package unnamed;

final class QuickScanAction implements Action {

   private final PlaylistScreen owner;


   QuickScanAction(PlaylistScreen owner) {
      this.owner = owner;
   }

   public final void run() {
      (new QuickScanThread(this)).start();
   }

   static PlaylistScreen getOwner(QuickScanAction action) {
      return action.owner;
   }
}

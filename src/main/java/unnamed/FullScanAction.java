/*
 * Starts a FullScanThread on each run; the thread reaches the playlist screen through the static
 * getOwner.
 */
package unnamed;

final class FullScanAction implements Action {

   private final PlaylistScreen owner;


   FullScanAction(PlaylistScreen owner) {
      this.owner = owner;
   }

   public final void run() {
      (new FullScanThread(this)).start();
   }

   static PlaylistScreen getOwner(FullScanAction action) {
      return action.owner;
   }
}

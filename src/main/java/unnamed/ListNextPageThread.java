/*
 * Loads the next page of an online list on a background thread, with the shared busy flag set
 * while it runs.
 */
package unnamed;

final class ListNextPageThread extends Thread {
   private final OnlineListView owner;
   ListNextPageThread(OnlineListView owner){ this.owner = owner; }
   public final void run() {
      BaseCanvas.busy = true;
      this.owner.nextPage();
      BaseCanvas.busy = false;
   }
}

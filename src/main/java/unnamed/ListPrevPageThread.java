/*
 * Loads the previous page of an online list on a background thread, setting the shared busy flag
 * only while it runs.
 */
package unnamed;

final class ListPrevPageThread extends Thread {
   private final OnlineListView owner;
   ListPrevPageThread(OnlineListView owner){ this.owner = owner; }

   public final void run() {
      BaseCanvas.busy = true;
      this.owner.previousPage();
      BaseCanvas.busy = false;
   }
}

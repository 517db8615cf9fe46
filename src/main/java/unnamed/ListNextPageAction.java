/*
 * Starts a ListNextPageThread for the owning online list view, so run returns at once.
 */
package unnamed;

final class ListNextPageAction implements Action {

   ListNextPageAction(OnlineListView view) {
      this.owner = view;
   }

   public final void run() {
      (new ListNextPageThread(this.owner)).start();
   }

   private final OnlineListView owner;
}

/*
 * Starts a ListPrevPageThread for the owning online list view, so run returns at once.
 */
package unnamed;

final class ListPrevPageAction implements Action {

   ListPrevPageAction(OnlineListView view) {
      this.owner = view;
   }

   public final void run() {
      (new ListPrevPageThread(this.owner)).start();
   }

   private final OnlineListView owner;
}

/*
 * Menu action that refreshes an online list view by starting an OnlineListRefreshThread, which
 * reads the view back through getOwner.
 */
package unnamed;

final class OnlineListRefreshAction implements Action {

   OnlineListRefreshAction(OnlineListView view) {
      this.owner = view;
   }

   public final void run() {
      (new OnlineListRefreshThread(this)).start();
   }

   static OnlineListView getOwner(OnlineListRefreshAction task) {
      return task.owner;
   }

   private final OnlineListView owner;
}

/*
 * Reloads the owning online list on its own thread. It marks BaseCanvas busy and clears the server
 * cache, then loads either the homepage or the current list page. Finally it rebuilds the items
 * and clears busy.
 */
package unnamed;

final class OnlineListRefreshThread extends Thread {
   private final OnlineListRefreshAction owner;

   OnlineListRefreshThread(OnlineListRefreshAction owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      BaseCanvas.busy = true;
      ServerConfig.clearCache();
      // A null or empty listId falls back to the homepage.
      if (OnlineListRefreshAction.getOwner(this.owner).listId == null || OnlineListRefreshAction.getOwner(this.owner).listId.equals("")) {
         OnlineListRefreshAction.getOwner(this.owner).listId = "homepage";
      }

      if (OnlineListRefreshAction.getOwner(this.owner).listId.equals("homepage")) {
         // The homepage always loads from offset 0 with 20 items and is saved before the items are
         // rebuilt; other lists use the view's own offset and itemCount.
         OnlineListRefreshAction.getOwner(this.owner).loadList("homepage", 0, 20);
         OnlineListRefreshAction.getOwner(this.owner).saveHomepage();
         OnlineListRefreshAction.getOwner(this.owner).buildItems();
      } else {
         OnlineListRefreshAction.getOwner(this.owner).loadList(OnlineListRefreshAction.getOwner(this.owner).listId, OnlineListRefreshAction.getOwner(this.owner).offset, OnlineListRefreshAction.getOwner(this.owner).itemCount);
         OnlineListRefreshAction.getOwner(this.owner).buildItems();
      }

      BaseCanvas.busy = false;
   }
}

/*
 * Stores a keyword and URL on the owning OnlineListView and marks the canvas busy. It then points
 * the order screen back at the online list and starts OnlineOrderCheckThread, which is given this
 * action.
 */
package unnamed;

final class DownloadSongAction implements Action {

   private final String keyword;
   private final String url;
   private final OnlineListView owner;


   DownloadSongAction(OnlineListView owner, String keyword, String url) {
      this.owner = owner;
      this.keyword = keyword;
      this.url = url;
   }

   public final void run() {
      BaseCanvas.busy = true;
      this.owner.searchKeyword = this.keyword;
      this.owner.sourceUrl = this.url;
      AppState.orderScreen.parentScreen = AppState.onlineListView;
      (new OnlineOrderCheckThread(this)).start();
   }

   static OnlineListView getOwner(DownloadSongAction task) {
      return task.owner;
   }
}

/*
 * Starts buying or downloading a song from the online list. With an empty strategyId it opens the
 * order screen, which returns to the online list. Otherwise it sets the download manager to skip
 * the auth step and queues the download directly with the current payment type.
 */
package unnamed;

final class PurchaseAction implements Action {
   private final String strategyId;
   private final String songId;
   private final String channel;
   private final int roadId;
   private final OnlineListView owner;
   PurchaseAction(OnlineListView owner, String strategyId, String songId, String channel, int roadId){
      this.owner = owner;
      this.strategyId = strategyId;
      this.songId = songId;
      this.channel = channel;
      this.roadId = roadId;
   }

   public final void run() {
      if (strategyId.equals("")) {
         AppState.orderScreen.parentScreen = AppState.onlineListView;
         AppState.orderScreen.startOrder(songId, channel, owner.sourceUrl, owner.searchKeyword, roadId);
      } else {
         DownloadManager.skipAuth = true;
         AppState.downloadManager.enqueueTask(strategyId, songId, channel, owner.sourceUrl, owner.searchKeyword, OnlineListView.pageState, "P", OrderScreen.payType, roadId);
      }

   }
}

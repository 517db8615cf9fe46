package unnamed;

final class ShowLoginTask implements Action {

   private final String keyword;
   private final String url;
   private final OnlineListView owner;


   ShowLoginTask(OnlineListView owner, String keyword, String url) {
      this.owner = owner;
      this.keyword = keyword;
      this.url = url;
   }

   public final void run() {
      BaseCanvas.busy = true;
      this.owner.searchKeyword = this.keyword;
      this.owner.sourceUrl = this.url;
      AppState.orderScreen.parentScreen = AppState.onlineListView;
      (new DataRefreshThread(this)).start();
   }

   static OnlineListView getOwner(ShowLoginTask task) {
      return task.owner;
   }
}

package unnamed;

final class OpenSearchAction implements Action {

   public final void run() {
      AppState.downloadManager.parentScreen = AppState.onlineListView;
      AppState.downloadManager.onShow();
   }
}

/*
 * Opens the download manager, set to return to the online list view.
 */
package unnamed;

final class OpenDownloadManagerFromOnlineListAction implements Action {

   public final void run() {
      AppState.downloadManager.parentScreen = AppState.onlineListView;
      AppState.downloadManager.onShow();
   }
}

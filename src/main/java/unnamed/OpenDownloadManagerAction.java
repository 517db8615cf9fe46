/*
 * Shows the download manager with the playlist screen set as its parent.
 */
package unnamed;

final class OpenDownloadManagerAction implements Action {
   public final void run() {
      AppState.downloadManager.parentScreen = AppState.playlistScreen;
      AppState.downloadManager.onShow();
   }
}

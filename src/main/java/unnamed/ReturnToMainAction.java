package unnamed;

final class ReturnToMainAction implements Action {
   public final void run() {
      AppState.downloadManager.parentScreen = AppState.playlistScreen;
      AppState.downloadManager.onShow();
   }
}

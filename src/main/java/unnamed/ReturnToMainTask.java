package unnamed;

final class ReturnToMainTask implements Action {
   public final void run() {
      AppState.downloadManager.parentScreen = AppState.playlistScreen;
      AppState.downloadManager.onShow();
   }
}

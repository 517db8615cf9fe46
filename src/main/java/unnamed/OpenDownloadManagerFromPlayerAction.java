package unnamed;

// Points the download manager back at the player module and shows it.
final class OpenDownloadManagerFromPlayerAction implements Action {
    public final void run() {
        AppState.downloadManager.parentScreen = AppState.playerModule;
        AppState.downloadManager.onShow();
    }
}

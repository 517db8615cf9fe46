package unnamed;

final class OpenDownloadManagerFromSearchAction implements Action
{
    public final void run() {
        // Set the search screen's return screen to the picture screen, then show it
        AppState.downloadManager.parentScreen = AppState.searchPage;
        AppState.downloadManager.onShow();
    }
}

package unnamed;

final class OpenDownloadManagerFromSearchAction implements Action
{
    public final void run() {
        // Set the download manager's return screen to the search page, then show it
        AppState.downloadManager.parentScreen = AppState.searchPage;
        AppState.downloadManager.onShow();
    }
}

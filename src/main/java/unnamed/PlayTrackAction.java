/*
 * Plays or orders a search result. An empty url sends the track to the order screen, with the
 * search page as its parent screen. A non-empty url queues a download task that carries the
 * owner's title and url, the last playlist JSON, the current pay type and the quality level.
 */
package unnamed;

final class PlayTrackAction implements Action {
    private final SearchPage owner;
    private final String url;
    private final String title;
    private final String author;
    private final int quality;

    PlayTrackAction(SearchPage screen, String token, String displayName, String artist, int qualityLevel) {
        owner = screen;
        url = token;
        title = displayName;
        author = artist;
        quality = qualityLevel;
    }

    public final void run() {
        if (url.equals("")) {
        	SearchPage downloadScreen = AppState.searchPage;
        	OrderScreen helpScreen = AppState.orderScreen;
        	helpScreen.parentScreen = downloadScreen;
	        helpScreen.startOrder(title, author, owner.title, owner.url, quality);
        } else {
        	DownloadManager searchMod = AppState.downloadManager;
	        searchMod.enqueueTask(url, title, author, owner.title, owner.url, SearchPage.lastPlaylistJson, "P", OrderScreen.payType, quality);
        }
    }
}

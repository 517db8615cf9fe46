/*
 * Stores the two given strings on the owning SearchPage, marks the canvas busy, makes the search
 * page the order screen's parent, and starts a SearchOrderCheckThread that holds this action.
 */
package unnamed;

final class SearchDownloadSongAction implements Action {

    private final SearchPage owner;
    private final String userName;
    private final String password;

    SearchDownloadSongAction(SearchPage screen, String user, String pass) {
        owner = screen;
        userName = user;
        password = pass;
    }

    public final void run() {
        BaseCanvas.busy = true;
        // Note the mapping: user goes into owner.url and pass goes into owner.title.
        owner.url = userName;
        owner.title = password;
        AppState.orderScreen.parentScreen = AppState.searchPage;
        SearchOrderCheckThread refresh = new SearchOrderCheckThread(this);
        refresh.start();
    }

	static SearchPage getOwner(SearchDownloadSongAction action) {
		return action.owner;
	}
}

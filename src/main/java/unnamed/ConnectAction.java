package unnamed;

final class ConnectAction implements Action {

    private final SearchPage owner;
    private final String userName;
    private final String password;

    ConnectAction(SearchPage screen, String user, String pass) {
        owner = screen;
        userName = user;
        password = pass;
    }

    public final void run() {
        BaseCanvas.busy = true;
        owner.url = userName;
        owner.title = password;
        AppState.orderScreen.parentScreen = AppState.searchPage;
        RefreshThread3 refresh = new RefreshThread3(this);
        refresh.start();
    }

	static SearchPage getOwner(ConnectAction a) {
		return a.owner;
	}
}

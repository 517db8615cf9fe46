package unnamed;

final class SessionStartThread extends Thread {
    private final OpenScreenAction owner;

    SessionStartThread(OpenScreenAction screen) {
        owner = screen;
    }

    public final void run() {
        AppState.loggedIn = true;
        OpenScreenAction.getScreen(owner).login(false);
    }
}

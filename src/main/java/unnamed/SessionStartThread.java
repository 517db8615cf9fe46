package unnamed;

final class SessionStartThread extends Thread {
    private final OpenScreenAction owner;

    SessionStartThread(OpenScreenAction screen) {
        owner = screen;
    }

    public final void run() {
        AppState.readTags = true;
        OpenScreenAction.screen(owner).refresh(false);
    }
}

package unnamed;

final class ReloadSelectionThread extends Thread {
    private final OpenMenuAction target;

    ReloadSelectionThread(OpenMenuAction target) {
        this.target = target;
    }

    public final void run() {
        AppState.loggedIn = false;
        OpenMenuAction.getScreen(target).resolveSelected(true);
    }
}

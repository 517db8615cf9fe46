package unnamed;

final class ReloadSelectionThread extends Thread {
    private final OpenMenuAction target;

    ReloadSelectionThread(OpenMenuAction target) {
        this.target = target;
    }

    public final void run() {
        AppState.readTags = false;
        OpenMenuAction.screen(target).refresh(true);
    }
}

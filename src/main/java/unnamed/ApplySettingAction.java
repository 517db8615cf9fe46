package unnamed;

// Points the search module back at the player module and shows it.
final class ApplySettingAction implements Action {
    public final void run() {
        AppState.downloadManager.parentScreen = AppState.playerModule;
        AppState.downloadManager.onShow();
    }
}

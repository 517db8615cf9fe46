package unnamed;

// Points the search module back at the player module and shows it.
final class ApplySettingAction implements Action {
    public final void run() {
        AppState.searchModule.parentScreen = AppState.playerModule;
        AppState.searchModule.onShow();
    }
}

package unnamed;

final class ToggleFlagAction implements Action {
    public final void run() {
        AppState.showPic = !AppState.showPic;
        AppState.saveConfig();
    }
}

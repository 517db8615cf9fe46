package unnamed;

final class ToggleOptionAction implements Action {
    public final void run() {
        AppState.autoLrc = !AppState.autoLrc;
        AppState.saveConfig();
    }
}

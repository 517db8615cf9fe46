package unnamed;

final class PlayerModeAction implements Action {
    public final void run() {
        AppState.handleCommand(1);
    }
}

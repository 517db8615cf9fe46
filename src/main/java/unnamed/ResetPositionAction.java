package unnamed;

final class ResetPositionAction implements Action {
    public final void run() {
        AppState.playerModule.timeOffset = 0;
    }
}

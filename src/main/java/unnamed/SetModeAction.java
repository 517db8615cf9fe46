package unnamed;

final class SetModeAction implements Action
{
    public final void run() {
        AppState.handleCommand(1);
    }
}

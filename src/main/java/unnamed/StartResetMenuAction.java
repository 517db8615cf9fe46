package unnamed;

// Starts the menu reset/reload task.
// The actual work is delegated to ResetMenuThread.
final class StartResetMenuAction implements Action {
    public final void run() {
        new ResetMenuThread().start();
    }
}

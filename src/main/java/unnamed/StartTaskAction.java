package unnamed;

// Starts a ShowMenuThread.
final class StartTaskAction implements Action {
    public final void run() {
        new ShowMenuThread().start();
    }
}

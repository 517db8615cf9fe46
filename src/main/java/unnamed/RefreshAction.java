package unnamed;

final class RefreshAction implements Action {
    public final void run() {
        new ClearListThread().start();
    }
}

package unnamed;

final class ConnectAction2 implements Action {
    public final void run() {
        new DeleteListThread().start();
    }
}

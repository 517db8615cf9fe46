package unnamed;

final class RefreshThread2 extends Thread {
    private final ConnectionTimeoutThread owner;

    RefreshThread2(ConnectionTimeoutThread screen) {
        owner = screen;
    }

    public final void run() {
		if (AppState.useCmnet) {
            ConnectionTimeoutThread.getOwner(owner).pingHost();
        } else {
            ConnectionTimeoutThread.getOwner(owner).sendOnlineHost();
        }
    }
}

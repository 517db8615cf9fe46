package unnamed;

final class ConnectionProbeThread extends Thread {
    private final ConnectionTimeoutThread owner;

    ConnectionProbeThread(ConnectionTimeoutThread screen) {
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

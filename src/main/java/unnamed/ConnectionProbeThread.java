/*
 * Background thread that probes connectivity through the timeout thread's owner: it pings the host
 * when AppState.useCmnet is set, and otherwise the gateway.
 */
package unnamed;

final class ConnectionProbeThread extends Thread {
    private final ConnectionTimeoutThread owner;

    ConnectionProbeThread(ConnectionTimeoutThread timeoutThread) {
        owner = timeoutThread;
    }

    public final void run() {
		if (AppState.useCmnet) {
            ConnectionTimeoutThread.getOwner(owner).pingHost();
        } else {
            ConnectionTimeoutThread.getOwner(owner).pingGateway();
        }
    }
}

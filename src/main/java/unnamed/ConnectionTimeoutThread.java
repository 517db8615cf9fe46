/*
 * Acts as a 30-second watchdog for a ConnectionProbeThread, which it starts first and which
 * reaches the HttpFetcher owner through getOwner. If HttpFetcher.connectionChecked is still false
 * after the wait, the useCmnet flag is flipped and saved before the user is asked whether to exit,
 * so the change persists whatever the answer. connectionChecked is then set when the user stays.
 */
package unnamed;

final class ConnectionTimeoutThread extends Thread {
    private final HttpFetcher owner;

    ConnectionTimeoutThread(HttpFetcher owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            Thread probe = new ConnectionProbeThread(this);
            probe.start();
            Thread.sleep(30000L);
            if (!HttpFetcher.connectionChecked) {
                AppState.useCmnet = !AppState.useCmnet;
                AppState.saveConfig();
                ConfirmDialog.show("网络连接超时，可能网络设置有误。请重启客户端，我们将尝试为您修复。", "退出", "稍后再重启");
                if (ConfirmDialog.isConfirmed()) {
                    AppState.exitApp(0);
                }
                HttpFetcher.connectionChecked = true;
            }
        } catch (Exception e) {
        }
    }

    static HttpFetcher getOwner(ConnectionTimeoutThread thread) {
        return thread.owner;
    }
}

/*
 * Asks the user to confirm a link and, if they accept, opens the URL with v, s and u parameters
 * through platformRequest. The app then exits whether the user accepts or declines.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

final class JavaLinkThread extends Thread {
    private final String title;
    private final String url;

    JavaLinkThread(String linkTitle, String linkUrl) {
        this.title = linkTitle;
        this.url = linkUrl;
    }

    public final void run() {
        ConfirmDialog.show(title, StringTable.labels[68], StringTable.labels[70]);
        if (ConfirmDialog.isConfirmed()) {
            try {
                // A '?' after the first character means a query already exists, so parameters are
                // joined with '&' instead of starting with '?'.
                if (url.indexOf("?") > 0) {
                    AppState.displayCanvas.midlet.platformRequest(
                            new StringBuffer().append(url)
                            .append("&v=JAVA&s=240X320&u=") .append(AppState.platform).toString());
                } else {
                    AppState.displayCanvas.midlet.platformRequest(
                            new StringBuffer().append(url)
                            .append("?v=JAVA&s=240X320&u=") .append(AppState.platform).toString());
                }
                AppState.exitApp(0);
            } catch (ConnectionNotFoundException e) {
            }
        } else {
            // Declining also ends the app. Only a ConnectionNotFoundException from platformRequest
            // leaves it running.
            AppState.exitApp(0);
        }
    }
}

/*
 * Fetches a URL on a background thread and passes the bytes to the page browser. While it runs,
 * BaseCanvas.busy is set and progress is reset. The fetcher's host and base path become the
 * browser's base server and path; then the page is parsed and the next entry selected. Any
 * exception shows a toast, and busy is cleared on every path.
 */
package unnamed;

final class LoadUrlThread extends Thread {
    private final String url;
    private final PageBrowser browser;

    LoadUrlThread(PageBrowser owner, String address) {
        browser = owner;
        url = address;
    }

    public final void run() {
        try {
            BaseCanvas.busy = true;
            BaseCanvas.progress = 0;
            HttpFetcher fetcher = new HttpFetcher();
            byte[] data = fetcher.request(url, null, false);
            PageBrowser.baseServer = "http://" + fetcher.host;
            PageBrowser.basePath = PageBrowser.baseServer + fetcher.basePath;

            new String(data);
            browser.parsePage(data);
            browser.selectNext();
        } catch (Exception e) {
            Toast.show("\u6570\u636e\u83b7\u53d6\u5931\u8d25", 50);
        } finally {
            BaseCanvas.busy = false;
        }
    }
}

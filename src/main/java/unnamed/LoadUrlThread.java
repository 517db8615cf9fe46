package unnamed;

final class LoadUrlThread extends Thread {
    private final String url;
    private final PageBrowser page;

    LoadUrlThread(PageBrowser b, String u) {
        page = b;
        url = u;
    }

    public final void run() {
        try {
            BaseCanvas.busy = true;
            BaseCanvas.progress = 0;
            HttpFetcher fLoader = new HttpFetcher();
            byte[] bs = fLoader.request(url, null, false);
            PageBrowser.baseServer = "http://" + fLoader.host;
            PageBrowser.basePath = PageBrowser.baseServer + fLoader.basePath;

            new String(bs);
            page.parsePage(bs);
            page.selectNext();
        } catch (Exception e) {
            Toast.show("\u6570\u636e\u83b7\u53d6\u5931\u8d25", 50);
            new StringBuffer().append("WMLBrowser loadUrl:").append(e).toString();
        } finally {
            BaseCanvas.busy = false;
        }
    }
}

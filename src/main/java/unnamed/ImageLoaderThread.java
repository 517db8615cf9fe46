package unnamed;

import javax.microedition.lcdui.Image;

final class ImageLoaderThread extends Thread {
    private final TextImageItem source;

    ImageLoaderThread(TextImageItem source) {
        this.source = source;
    }

    public final void run() {
        try {
            // Fix relative URLs
            if (source.text.indexOf("http://") < 0) {
                // "./a.png" becomes basePath + "/a.png", because substring(1) keeps the slash.
                if (source.text.startsWith("./")) {
                    source.text = new StringBuffer().append(PageBrowser.basePath).append(source.text.substring(1, source.text.length())).toString();
                } else if (source.text.startsWith("/")) {
                    // "/a.png" is prefixed with the base server.
                    source.text = new StringBuffer().append(PageBrowser.baseServer).append(source.text).toString();
                } else {
                    // A bare "a.png" also becomes basePath + "/a.png".
                    source.text = new StringBuffer().append(PageBrowser.basePath).append("/").append(source.text).toString();
                }
            }

            byte[] data = new HttpFetcher().request(source.text, null, false);
            // Create image from bytes
            source.image = Image.createImage(data, 0, data.length);
            // Height is set only after decoding succeeds, so on failure the item keeps its earlier
            // height.
            source.height = source.image.getHeight();
        } catch (Exception e) {
        }
    }
}

package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The data formats (issue 5) through their callers: server answers, saved records and WML pages. */
public class CodecTest {
    /**
     * Every test here uses the homepage answer the start saved, so the class waits until the
     * online list has its menu.
     */
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.waitFor("the homepage", new Phone.Condition() {
            public boolean holds() {
                return AppState.onlineListView.menu != null;
            }
        });
        Phone.idle();
    }

    /**
     * The request the program sends for the homepage. It also serves as known content to gzip in
     * the bad-gzip test.
     */
    private static XmlNode homepageRequest() {
        XmlNode request = new XmlNode();
        request.setName("c");
        request.addNamedChild("k", "onlinemusic");
        request.addNamedChild("sp", "0");
        request.addNamedChild("id", "homepage");
        request.addNamedChild("rc", "20");
        return request;
    }

    /** The homepage asked of the stand-in's music server; gz: 0 plain, 1 framed gzip, 2 a bare gzip stream. */
    private static XmlNode homepage(int gz) {
        // The base URL is changed for this one request only. The finally restores the music server
        // even if the request throws, so later tests use the right address.
        ServerConfig.setBaseUrl("http://127.0.0.1:" + Phone.server.getPort() + "/duomimusic/action.do?gz=" + gz);
        try {
            return ServerConfig.requestCached(homepageRequest(), false, null);
        } finally {
            ServerConfig.useMusicServer();
        }
    }

    /** Whatever ran before (another class or test), the program quiet and on a known screen. */
    @Before
    public void settle() throws Exception {
        Phone.settle();
    }

    /** Nothing left playing, loading or open for the next class. */
    @AfterClass
    public static void leaveQuiet() throws Exception {
        Phone.settle();
    }

    @Test
    public void plainAndGzipAnswersReadTheSame() throws Exception {
        XmlNode plain = homepage(0);
        assertNotNull(plain);
        assertEquals("rsp", plain.getName());
        assertEquals("OK", plain.findChild("srsh").getValueOf("sc"));
        assertEquals(7, plain.findChildren("nd").size());
        assertEquals("热门榜", ((XmlNode) plain.findChildren("nd").elementAt(0)).getValueOf("nm"));

        for (int gz = 1; gz <= 2; gz++) {
            XmlNode zipped = homepage(gz);
            assertNotNull("gz=" + gz, zipped);
            // Both answers are compared as re-encoded text. Any difference in a name, value or
            // order between the plain and gzip readings fails here.
            assertEquals(new String(Codec.encode(plain), "UTF-8"), new String(Codec.encode(zipped), "UTF-8"));
        }
    }

    @Test
    public void theSavedHomepageRecordIsWhatTheListShows() throws Exception {
        OnlineListView view = AppState.onlineListView;
        // the start saved the first homepage answer
        KeyedRecordStore store = new KeyedRecordStore(AppState.storeName);
        byte[] saved = store.readRecord("homepage");
        store.close();
        XmlNode record = Codec.decode(saved);
        assertNotNull(record);
        assertEquals(7, record.findChildren("nd").size());

        // a record without the song rows: the list is built from the record, not asked again
        XmlNode folders = Codec.decode(saved);
        for (int i = folders.getChildCount() - 1; i >= 0; i--) {
            if ("s".equals(folders.getChild(i).getValueOrDefault("tp", ""))) {
                // Rows with tp "s" are renamed, so lookups by "nd" no longer find them.
                folders.getChild(i).setName("gone");
            }
        }
        // The record's stated count is set to 5 to match the 5 rows the list is expected to show.
        folders.findChild("tn").setValue("5");
        // The finally writes the original record back and reloads it, so later tests and classes
        // see the seven-row homepage whatever fails.
        try {
            store = new KeyedRecordStore(AppState.storeName);
            store.saveRecord("homepage", Codec.encode(folders));
            store.close();
            view.loadHomepage();
            assertEquals("homepage", view.listId);
            assertEquals(5, view.menu.items.size());
            assertEquals("铃声专区", ((BaseItem) view.menu.items.elementAt(4)).title);

            // no saved homepage and no answer from the server: the list shown before is not saved as the homepage
            view.loadList("all", 0, 10);
            store = new KeyedRecordStore(AppState.storeName);
            store.deleteRecords("homepage");
            store.close();
            // Passing null takes the server address away for this load. The returned old address
            // is put back in the finally.
            String url = Phone.musicUrl(null);
            try {
                view.loadHomepage();
            } finally {
                Phone.musicUrl(url);
            }
            store = new KeyedRecordStore(AppState.storeName);
            byte[] kept = store.readRecord("homepage");
            store.close();
            // A deleted record may read as null or as empty, and both mean nothing was saved.
            assertTrue(kept == null || kept.length == 0);
        } finally {
            store = new KeyedRecordStore(AppState.storeName);
            store.saveRecord("homepage", saved);
            store.close();
            view.loadHomepage();
        }
        assertEquals(7, view.menu.items.size());
    }

    /** The ringtone card's text and cover picture (its title and link are followed in the ringtone job). */
    @Test
    public void aWmlCardShowsItsTextAndLoadsItsPicture() throws Exception {
        final PageBrowser browser = new PageBrowser();
        browser.loadUrl("http://127.0.0.1:" + Phone.server.getPort() + "/wap/ring?ProductID=R1001");
        Phone.waitFor("the card", new Phone.Condition() {
            public boolean holds() {
                return browser.page != null;
            }
        });
        TextImageItem image = null;
        int texts = 0;
        // The items array can be longer than the page, so the first null ends it.
        for (int i = 0; i < browser.page.items.length && browser.page.items[i] != null; i++) {
            if (browser.page.items[i] instanceof TextImageItem) {
                image = (TextImageItem) browser.page.items[i];
            } else if (browser.page.items[i] instanceof WrappedText) {
                texts++;
            }
        }
        // name, singer and length lines, and the cover from its own address
        assertEquals(3, texts);
        assertNotNull(image);
        // The address is the failure message, so a wrong address shows in the report.
        assertTrue(image.text, image.text.endsWith("/cover/1001.png?w=96"));
        final TextImageItem cover = image;
        Phone.waitFor("the cover on the card", new Phone.Condition() {
            public boolean holds() {
                // Both must hold: the picture has arrived and the item's height has been set from
                // it.
                return cover.image != null && cover.height == cover.image.getHeight();
            }
        });
        // links relative to the card's folder and to its server's root
        String base = "http://127.0.0.1:" + Phone.server.getPort();
        assertEquals(base + "/wap/ring/get?ProductID=R1001", PageBrowser.resolveUrl("./ring/get?ProductID=R1001"));
        assertEquals(base + "/wap/ring/get?ProductID=R1001", PageBrowser.resolveUrl("ring/get?ProductID=R1001"));
        assertEquals(base + "/rt/R1001.mid", PageBrowser.resolveUrl("/rt/R1001.mid"));
        // an address without a path is the server's root
        browser.loadUrl(base);
        // loadUrl works on a LoadUrlThread. The base fields below are only set once it ends.
        Phone.waitForThreads(LoadUrlThread.class);
        assertEquals(base, PageBrowser.baseServer);
        assertEquals(base, PageBrowser.basePath);
    }

    @Test
    public void emptyRecordsBadXmlAndBadGzip() throws Exception {
        // a record that does not exist yet reads as an empty node
        assertNotNull(Codec.decode(null));
        assertEquals(0, Codec.decode(new byte[0]).getChildCount());
        // malformed XML
        assertNull(Codec.decode("<rsp><sc>OK</rsp>".getBytes("UTF-8")));
        assertNull(Codec.decode("OK".getBytes("UTF-8")));
        assertNull(Codec.decode("<rsp><sc>OK</sc>".getBytes("UTF-8")));
        // a gzip stream cut short or with damaged data
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream z = new GZIPOutputStream(out);
        z.write(Codec.encode(homepageRequest()));
        z.close();
        byte[] good = out.toByteArray();
        assertEquals(new String(Codec.encode(homepageRequest()), "UTF-8"), new String(GzipUtil.decompress(good), "UTF-8"));
        // Half the stream: the decompressor runs out of data before the trailer.
        byte[] cut = new byte[good.length / 2];
        System.arraycopy(good, 0, cut, 0, cut.length);
        assertNull(GzipUtil.decompress(cut));
        byte[] damaged = (byte[]) good.clone();
        // The 10-byte gzip header and 8-byte trailer are kept, so only the compressed data is
        // damaged.
        for (int i = 10; i < damaged.length - 8; i++) {
            damaged[i] = (byte) 0xFF;
        }
        assertNull(GzipUtil.decompress(damaged));
    }
}

package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** J12/J13: asking to download a song, the order screen, SMS and web payment, and the paid download. */
public class OrderTest {
    /** What the emulator was asked to open in the phone's browser (MIDlet.platformRequest). */
    private static final Vector browser = new Vector();

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable cause) {
                // Keeps the text after "URL:". The +4 skips those four characters.
                if (text != null && text.indexOf("handle the following URL:") >= 0) {
                    browser.addElement(text.substring(text.indexOf("URL:") + 4).trim());
                }
            }
        });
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
    public void anUnpaidSongEndsOnTheOrderScreenAndAnSmsPaymentStaysPending() throws Exception {
        OnlineListView list = Phone.home();
        // The queue length before the test, so the test can show nothing was queued.
        int queued = AppState.downloadManager.tasks.length;
        OrderScreen order = askToDownload(list, null, "晚风里的信");
        assertTrue("the order screen", order.active);
        // The order screen is module 10 of the 11.
        assertSame(AppState.modules[10], order);
        assertEquals(2, order.menu.items.size());
        assertEquals("短信支付2元", ((BaseItem) order.menu.items.elementAt(0)).title);
        assertEquals("网页支付2元", ((BaseItem) order.menu.items.elementAt(1)).title);
        // The select key fires the first entry, the SMS payment.
        Phone.key(-5);
        Phone.waitForThreads(PayThread.class);
        assertTrue("back where the download was asked for", list.active);
        assertTrue(Phone.toast().indexOf("付费已成功") >= 0);
        // Each SMS sent is written to the sms.record file as number, tab, text, newline.
        String sms = new String(Files.readAllBytes(new File(System.getProperty("sms.record")).toPath()), "UTF-8");
        assertTrue(sms, sms.indexOf("10660000\tDM 1001 " + AppState.uid + "\n") >= 0);
        String orderId = Phone.server.findOrder(AppState.username, "1001");
        assertNotNull(orderId);
        // The order id is kept in the record store under the song id.
        assertEquals("the order waits in the record store", orderId, RecordStoreHelper.findValue("1001"));
        assertEquals(queued, AppState.downloadManager.tasks.length);

        // next time the pending order is checked again instead of ordering anew; it is still unpaid
        askToDownload(list, null, "晚风里的信");
        assertTrue(list.active);
        // The download options stay closed because the order is still unpaid.
        assertFalse(list.songMenu.visible);
        assertEquals(orderId, RecordStoreHelper.findValue("1001"));
        assertEquals(queued, AppState.downloadManager.tasks.length);
    }

    /** The order id sent to be checked is padded by its UTF-8 length: one with no room left for the padding is not sent. */
    @Test
    public void anOrderIdIsMeasuredInItsUtf8Bytes() {
        RsaEncryptor rsa = new RsaEncryptor();
        // a 512-bit key: a 64-byte block
        rsa.setKey("c3f7f24e44003bf3bd39b9fcaaca6bab76ea3ce396421452ba98d66d0a29ada4385a266601b97ef5a518f3939f2a2c2387e899a0917171931f586365a881089d", "10001");
        String wide = "\u8ba2\u5355\u7f16\u53f7\u8ba2\u5355\u7f16\u53f7\u8ba2\u5355";
        assertNotNull(rsa.encrypt("oid=" + wide));
        assertNull(rsa.encrypt("oid=" + wide + wide));
    }

    @Test
    public void theWebRouteOpensThePaymentPageInTheBrowser() throws Exception {
        OnlineListView list = Phone.home();
        int queued = AppState.downloadManager.tasks.length;
        OrderScreen order = askToDownload(list, "全部歌曲", "城市灯火");
        assertTrue(order.active);
        // the right soft key leaves the order screen: back to the list, nothing ordered
        Phone.key(-7);
        assertTrue(list.active);
        assertNull(Phone.server.findOrder(AppState.username, "1002"));

        order = askToDownload(list, null, "城市灯火");
        assertTrue(order.active);
        // as when a queued download opened it: the order screen has no screen to go back to
        order.parentScreen = null;
        // Down to the second entry, the web payment.
        Phone.key(-2);
        // Cleared before firing so only this request is read below.
        browser.removeAllElements();
        Phone.key(-5);
        // Confirms the dialog with yes.
        Phone.answer(true);
        Phone.waitForThreads(PayThread.class);
        Phone.waitFor("the browser request", new Phone.Condition() {
            public boolean holds() {
                return browser.size() > 0;
            }
        });
        String url = (String) browser.elementAt(0);
        assertTrue(url, url.startsWith("http://127.0.0.1:" + Phone.server.getPort() + "/pay?sessionid=" + AppState.sid + "&"));
        assertTrue(url, url.indexOf("&ctid=C2&songid=1002&ctpid=CTP-1002&") > 0);
        assertTrue(list.active);
        // the list asks again at once: not paid yet
        assertEquals("支付失败,如果您已正确完成支付,请稍后再重试", Phone.toast());
        assertNull(RecordStoreHelper.findValue("1002"));
        assertEquals(queued, AppState.downloadManager.tasks.length);
    }

    @Test
    public void aPaidOrderIsQueuedAndDownloaded() throws Exception {
        OnlineListView list = Phone.home();
        // The first ask places an order and pays it by SMS. The server then marks that order paid.
        assertTrue(askToDownload(list, null, "Paper Moon Parade").active);
        Phone.key(-5);
        Phone.waitForThreads(PayThread.class);
        assertTrue(Phone.server.markPaid(Phone.server.findOrder(AppState.username, "1009")));

        // The second ask checks the pending order, now paid, so the download options open.
        askToDownload(list, null, "Paper Moon Parade");
        assertTrue("the download options", list.songMenu.visible);
        int before = AppState.downloadManager.finishedTasks.length;
        Phone.choose(list, "下载(128K)");
        final DownloadManager dm = AppState.downloadManager;
        // The index where the new record lands in finishedTasks.
        final int done = before;
        Phone.waitFor("the song downloaded", new Phone.Condition() {
            public boolean holds() throws Exception {
                // The record alone is not enough: the engine adds the file to its list only after
                // the record, so wait for it to stop before checking 我的下载.
                return dm.finishedTasks.length > done && !Phone.engineRunning();
            }
        });
        DownloadEntry record = dm.finishedTasks[done];
        assertEquals("Paper Moon Parade", record.title);
        assertEquals("1009", record.lyricsUrl);
        File file = new File(Phone.root, record.filePath.substring("file:///c/".length()));
        assertTrue(record.filePath, record.filePath.startsWith("file:///c/duomi/") && file.length() > 400000);
        assertEquals(record.size, file.length());
        boolean listed = false;
        for (int i = 0; i < SongLists.downloads.songs.length; i++) {
            listed |= record.filePath.equals(SongLists.downloads.songs[i].filePath);
        }
        assertTrue("in 我的下载", listed);
    }

    @Test
    public void aSongTaskIsNotDownloadedUntilTheServerSaysItIsPaid() throws Exception {
        Phone.home();
        login();
        final DownloadManager dm = AppState.downloadManager;
        int before = dm.finishedTasks.length;
        // as a search result's option queues it: the charge server is asked first; the order screen it
        // opens has no screen to go back to, as after the start
        AppState.orderScreen.parentScreen = null;
        dm.enqueueTask("", "雨后的操场", "mp3", "林小雨", "1003", "search.u", "P", "s", 0);
        Phone.waitFor("the order screen", new Phone.Condition() {
            public boolean holds() {
                // Both must hold: the order screen shows and nothing is downloading.
                return AppState.orderScreen.active && !dm.downloading;
            }
        });
        assertEquals(1, dm.tasks.length);
        // No .tmp file, so not a byte of the song was written.
        assertFalse(new File(Phone.root, "duomi/雨后的操场-林小雨.mp3.tmp").exists());
        // the SMS sent: back to the list, the order waits to be paid
        Phone.key(-5);
        Phone.waitForThreads(PayThread.class);
        assertTrue(AppState.onlineListView.active);
        assertTrue(Phone.toast(), Phone.toast().indexOf("付费已成功") >= 0);
        // Empties the queue for the next step and for later tests.
        dm.removeTask(0);

        // an address without a paid order's token is refused by the server
        DownloadManager.skipAuth = true;
        dm.enqueueTask("http://127.0.0.1:" + Phone.server.getPort() + "/dl/1003.mp3", "雨后的操场", "", "林小雨",
                "1003", "search.u", "P", "s", 0);
        Phone.waitForToast("下载失败:雨后的操场");
        assertEquals(before, dm.finishedTasks.length);
        assertFalse(new File(Phone.root, "duomi/雨后的操场-林小雨.mp3").exists());
        dm.removeTask(0);
    }

    // ---- helpers ----

    /** "下载歌曲" on a song row (in a folder of the homepage when given), logging in first when asked to. */
    private static OrderScreen askToDownload(final OnlineListView list, String folder, String title) throws Exception {
        if (folder != null) {
            Phone.selectRow(list, folder);
            Phone.key(-5);
            Phone.waitFor("the folder", new Phone.Condition() {
                public boolean holds() {
                    return !"homepage".equals(list.listId) && !BaseCanvas.busy;
                }
            });
        }
        // At most two tries. The first opens the account screen when not logged in; after the
        // login the same keys run once more.
        for (int attempt = 0; attempt < 2; attempt++) {
            Phone.selectRow(list, title);
            Phone.key(-5);
            Phone.choose(list, "下载歌曲");
            Phone.waitForThreads(OnlineOrderCheckThread.class);
            if (!AppState.accountScreen.active) {
                break;
            }
            login();
        }
        Phone.idle();
        return AppState.orderScreen;
    }

    private static void login() throws Exception {
        if (AppState.loggedIn) {
            return;
        }
        if (!AppState.accountScreen.active) {
            // Opens the account screen itself when the order check did not, coming back to the
            // screen that was active.
            AppState.accountScreen.parentScreen = Phone.activeModule();
            AppState.accountScreen.onShow();
        }
        AccountScreen.loginName = "t4buyer";
        AccountScreen.loginPassword = "secret123";
        AppState.accountScreen.state = 2;
        Phone.key(-5);
        Phone.waitFor("the login", new Phone.Condition() {
            public boolean holds() {
                return AppState.loggedIn && !AppState.accountScreen.active;
            }
        });
    }
}

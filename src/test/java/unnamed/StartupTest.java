/*
 * Checks start-up and program-wide behaviour through keys and reflection: the splash handing over
 * to a filled online homepage with the service addresses applied, service info retried after a
 * failed request and then read through a gateway, tab switching, the exit question, settings
 * surviving a save and reload, and the about and key-help screens. The class waits once for the
 * splash to end before any test, because its handover would otherwise overtake later screen
 * changes. Private helpers read private fields by reflection and close menus or pages that earlier
 * tests left open before walking with keys. Tests that change shared settings restore them in
 * finally blocks.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class StartupTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        // the splash hands over to the homepage after its 60 frames; later screen changes must come after that
        Phone.waitFor("the splash to end", new Phone.Condition() {
            public boolean holds() {
                // AppState.modules[0] is the splash screen, as the cast in the first test shows;
                // it becomes inactive once it hands over.
                return !AppState.modules[0].active;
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
    public void splashThenTheOnlineHomepageFilledFromTheServer() throws Exception {
        // other tests may have moved on (or cut the splash short): the splash once more until it hands over
        SplashScreen splash = (SplashScreen) AppState.modules[0];
        // onShow runs the splash again; the wait needs the homepage active with more than one menu
        // row, so the server's rows have arrived rather than just the first one.
        splash.onShow();
        Phone.waitFor("the homepage", new Phone.Condition() {
            public boolean holds() {
                return AppState.onlineListView.active && AppState.onlineListView.menu.items.size() > 1;
            }
        });
        // At least 60 frames proves the splash ran its full length, and SplashScreen.logo is
        // expected to be cleared after the handover.
        assertTrue(splash.frames >= 60);
        assertFalse(splash.active);
        assertNull(SplashScreen.logo);
        // the connection check found the direct connection (no gateway in the JAD)
        assertTrue(AppState.connectionCheckStarted);
        assertTrue(HttpFetcher.connectionChecked);
        assertTrue(AppState.useCmnet);
        // the service info read from the JAD's Service-Host and applied: every module on the stand-in
        assertTrue(AppState.serviceChecked);
        String base = "http://127.0.0.1:" + Phone.server.getPort();
        assertEquals(base + "/serviceinfo/", ServerConfig.serviceUrl);
        assertEquals(base + "/duomimusic/action.do", url("musicUrl"));
        assertEquals(base + "/duomimusic/action.do", url("searchUrl"));
        assertEquals(base + "/duomiuser/action.do", url("userUrl"));
        assertEquals(base + "/chargefe/", url("chargeUrl"));
        assertEquals(base + "/log/rtl", ServerConfig.rtlUrl);
        assertEquals(base + "/imageproxynew/scaleImage?url=", ServerConfig.ipxUrl);
        assertEquals("10658000", AppState.sendNumber);
        assertEquals("10658001", AppState.replyNumber);
        assertTrue("chargflag 0: listen-and-save is offered", AppState.chargeFlag);
    }

    @Test
    public void serviceInfoIsAskedAgainUntilReadAndAnUpgradeOfferIsAsked() throws Exception {
        // Kept so the real service URL can be restored in the finally block.
        String url = ServerConfig.serviceUrl;
        // Opening and then closing a socket on port 0 yields a local port that now has no
        // listener, so the service request is refused at once.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        try {
            // nobody answers: not read, and every request waits for a later try
            ServerConfig.serviceUrl = "http://127.0.0.1:" + port + "/serviceinfo/";
            AppState.serviceChecked = false;
            assertFalse(AppState.checkServiceInfo());
            assertFalse(AppState.serviceChecked);
            // the server is back, reached through a WAP gateway this time (Gateway-Address mode),
            // and offers an optional upgrade: the user is asked, "no" keeps the program
            System.setProperty("standin.update", "0");
            AppState.gatewayAddress = "127.0.0.1:" + Phone.server.getPort();
            AppState.useCmnet = false;
            ServerConfig.serviceUrl = url;
            // The read succeeds through the gateway; the upgrade question shows up later, so it is
            // waited for rather than asserted.
            assertTrue(AppState.checkServiceInfo());
            Phone.waitFor("the upgrade question", new Phone.Condition() {
                public boolean holds() throws Exception {
                    // dialogText joins the dialog's lines, so indexOf finds the word even when the
                    // text is wrapped.
                    return ConfirmDialog.visible && dialogText().indexOf("新版本") >= 0;
                }
            });
            // Answering no closes the dialog and leaves released false, so the program keeps
            // running.
            Phone.answer(false);
            assertFalse(ConfirmDialog.visible);
            assertFalse(released());
            assertTrue(AppState.serviceChecked);
        } finally {
            System.clearProperty("standin.update");
            AppState.gatewayAddress = "";
            AppState.useCmnet = true;
            ServerConfig.serviceUrl = url;
            // After the settings are restored, service info is read again over the direct
            // connection so that later tests see the normal addresses.
            AppState.checkServiceInfo();
        }
    }

    @Test
    public void leftAndRightKeysSwitchTheFiveTabsInOrder() throws Exception {
        // These are the tabs in the order the right key should visit them.
        BaseCanvas[] tabs = {AppState.playlistScreen, AppState.lyricsScreen, AppState.playerModule,
                AppState.onlineListView, AppState.searchPage};
        AppState.playlistScreen.onShow();
        // The right key from tabs[i - 1] must land on tabs[i % 5], so the fifth press wraps from
        // the search page back to the playlist screen (5 % 5 = 0).
        for (int i = 1; i <= tabs.length; i++) {
            // Anything left open, such as a menu or a page, would take the key, so each tab is
            // cleared first.
            plain(Phone.activeModule());
            Phone.key(-4);
            assertSame("right from tab " + (i - 1), tabs[i % tabs.length], Phone.activeModule());
        }
        // The walk starts at the playlist screen after the wrap, so the first left key must wrap
        // to the search page (index 4) and then go down to index 0.
        for (int i = tabs.length - 1; i >= 0; i--) {
            plain(Phone.activeModule());
            Phone.key(-3);
            assertSame("left to tab " + i, tabs[i], Phone.activeModule());
        }
    }

    @Test
    public void exitFromTheMenuAsksFirstAndNoKeepsTheProgramRunning() throws Exception {
        AppState.playerModule.onShow();
        pickFromPlayerMenu("退出", null);
        Phone.waitFor("the exit question", new Phone.Condition() {
            public boolean holds() throws Exception {
                // Both the menu entry and the right soft key must show the same text,
                // StringTable.labels[71].
                return ConfirmDialog.visible && dialogText().equals(StringTable.labels[71]);
            }
        });
        Phone.answer(false);
        // the right soft key on the player asks the same
        Phone.key(-7);
        Phone.waitFor("the exit question again", new Phone.Condition() {
            public boolean holds() throws Exception {
                return ConfirmDialog.visible && dialogText().equals(StringTable.labels[71]);
            }
        });
        Phone.answer(false);
        assertFalse(released());
        assertSame(AppState.playerModule, Phone.activeModule());
    }

    @Test
    public void settingsFromThePlayerAreStillSetAfterANewStart() throws Exception {
        // The originals are used to compute the expected values after the reload and are written
        // back in finally.
        boolean lrc = AppState.autoLrc, pic = AppState.autoPic, show = AppState.showPic, save = AppState.saveStream;
        int volume = AppState.volume, mode = MusicPlayer.playMode;
        try {
            AppState.playerModule.onShow();
            // After the reload, both autoLrc and autoPic are expected to equal the negation of the
            // old autoLrc, so this one entry sets the pair together.
            pickFromPlayerMenu("自动下载", "歌词专辑图");
            // Picks whichever album-art label the menu shows for the current state.
            pickFromPlayerMenu(show ? "关闭专辑图" : "显示专辑图", null);
            // The listen-and-save entry is offered only when chargeFlag is true, so saveStream is
            // expected to flip only then: listenSave != save, for example true != false gives
            // true.
            boolean listenSave = AppState.chargeFlag; // offered only then
            if (listenSave) {
                pickFromPlayerMenu("自动下载", "边听边存");
                Phone.waitForToast(save ? "边听边存已关闭" : "边听边存已开启");
            }
            // The '0' key moves the play mode on as mode % 4 + 1, so 4 wraps to 1 and 2 becomes 3.
            Phone.key('0');
            Phone.waitForToast("切换到");
            // Key -1 is used below 100 and -2 otherwise, so the volume always moves in the
            // direction that has room and the change can be asserted.
            Phone.key(volume < 100 ? -1 : -2);
            int newVolume = AppState.volume;
            int newMode = MusicPlayer.playMode;
            assertEquals(mode % 4 + 1, newMode);
            assertTrue(newVolume != volume);
            AppState.saveConfig(); // as release() does at exit

            // a new start: the values in memory are gone, the saved config record is read again
            AppState.autoLrc = lrc;
            AppState.autoPic = pic;
            AppState.showPic = show;
            AppState.saveStream = save;
            AppState.volume = volume;
            MusicPlayer.playMode = mode;
            Method load = AppState.class.getDeclaredMethod("loadConfig");
            load.setAccessible(true);
            load.invoke(null);
            assertEquals(!lrc, AppState.autoLrc);
            assertEquals(!lrc, AppState.autoPic);
            assertEquals(!show, AppState.showPic);
            assertEquals(listenSave != save, AppState.saveStream);
            assertEquals(newVolume, AppState.volume);
            assertEquals(newMode, MusicPlayer.playMode);
            // and the menu shows them
            Phone.key(-6);
            assertEquals(!lrc, Phone.menuItem(AppState.playerModule, "歌词专辑图").selected);
            Phone.menuItem(AppState.playerModule, show ? "显示专辑图" : "关闭专辑图");
            Phone.key(-7);
        } finally {
            // Restores the originals and saves them, so the record matches them again for later
            // tests and runs.
            AppState.autoLrc = lrc;
            AppState.autoPic = pic;
            AppState.showPic = show;
            AppState.saveStream = save;
            AppState.volume = volume;
            MusicPlayer.playMode = mode;
            AppState.saveConfig();
        }
    }

    @Test
    public void aboutShowsTheTextWithItsVersionScrollsAndGoesBackAndKeyHelpShowsOnce() throws Exception {
        AppState.playerModule.onShow();
        pickFromPlayerMenu("帮助", "关于");
        AboutScreen about = AppState.aboutScreen;
        assertSame(about, Phone.activeModule());
        String[] lines = (String[]) field(about, "lines");
        // The about text must have more than 12 lines, carry the version in its first line, and
        // have no "${Version}" placeholder left in any line.
        assertTrue(lines.length > 12);
        assertTrue(lines[0], lines[0].indexOf("3.2.0") >= 0);
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i].indexOf("${Version}") < 0);
        }
        // As many up presses as there are lines must leave the offset at 0, not below it.
        for (int i = 0; i < lines.length; i++) {
            Phone.key(-1);
        }
        assertEquals("stops at the top", 0, ((Integer) field(about, "lineOffset")).intValue());
        Phone.key(-2);
        Phone.key(-2);
        assertEquals(2, ((Integer) field(about, "lineOffset")).intValue());
        for (int i = 0; i < lines.length; i++) {
            Phone.key(-2);
        }
        // The last offset is lines.length minus the visible lines, (screenHeight − 70) / 20; for
        // example, a height of 320 shows 12 lines, so 30 lines stop at 18.
        assertEquals("stops at the last page", lines.length - (Images.screenHeight - 70) / 20,
                ((Integer) field(about, "lineOffset")).intValue());
        Phone.key(-1);
        assertEquals(lines.length - (Images.screenHeight - 70) / 20 - 1, ((Integer) field(about, "lineOffset")).intValue());
        Phone.key(-7);
        assertSame(AppState.playerModule, Phone.activeModule());

        // the key help covers the player until the next key, which does nothing else
        pickFromPlayerMenu("帮助", "快捷键说明");
        assertTrue(AppState.playerModule.showHelp);
        // With the help shown, the right soft key only hides it, and no exit question follows as
        // it would on the plain player.
        Phone.key(-7);
        assertFalse(AppState.playerModule.showHelp);
        assertFalse("the key only closed the help", ConfirmDialog.visible);
        assertSame(AppState.playerModule, Phone.activeModule());
    }

    /** Opens the player's menu with the left soft key and walks to the entry (and sub-entry) with the keys. */
    private static void pickFromPlayerMenu(String text, String child) throws Exception {
        // The program goes idle first so that no key is lost, then any help or open menu is
        // closed, so the walk starts from a fresh menu.
        Phone.idle();
        if (AppState.playerModule.showHelp) {
            Phone.key(-7);
        }
        while (((ListMenu) field(AppState.playerModule, "menu")).visible) {
            Phone.key(-7);
        }
        Phone.key(-6);
        // The entry's index is found by its text, with no bound, and then the same number of down
        // presses is sent from the first entry; the sub-entry is found the same way after select
        // opens it.
        MenuItem[] items = ((ListMenu) field(AppState.playerModule, "menu")).items;
        int i = 0;
        while (!items[i].text.equals(text)) {
            i++;
        }
        for (int k = 0; k < i; k++) {
            Phone.key(-2);
        }
        Phone.key(-5);
        if (child != null) {
            int j = 0;
            while (!items[i].children[j].text.equals(child)) {
                j++;
            }
            for (int k = 0; k < j; k++) {
                Phone.key(-2);
            }
            Phone.key(-5);
        }
    }

    /** Closes what other tests may have left over a tab screen (menus, a WAP page, the hot-word focus). */
    private static void plain(BaseCanvas screen) throws Exception {
        // Up to four right soft key presses close covering menus or pages; on the search page, up
        // is then pressed until the focus leaves the hot-word rows (focusRow -1).
        Phone.idle();
        for (int tries = 0; tries < 4 && covered(screen); tries++) {
            Phone.key(-7);
        }
        while (screen == AppState.searchPage && AppState.searchPage.focusRow >= 0) {
            Phone.key(-1);
        }
    }

    /**
     * Checks only the fields declared on the screen's own runtime class for a visible ListMenu or
     * PageBrowser, because getDeclaredFields leaves out inherited fields.
     */
    private static boolean covered(BaseCanvas screen) throws Exception {
        Field[] fields = screen.getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            fields[i].setAccessible(true);
            Object value = fields[i].get(screen);
            if (value instanceof ListMenu && ((ListMenu) value).visible
                    || value instanceof PageBrowser && ((PageBrowser) value).visible) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads a field declared on the runtime class of owner; inherited fields are not found.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static String url(String name) throws Exception {
        Field f = ServerConfig.class.getDeclaredField(name);
        f.setAccessible(true);
        return (String) f.get(null);
    }

    private static boolean released() throws Exception {
        Field f = AppState.class.getDeclaredField("released");
        f.setAccessible(true);
        return f.getBoolean(null);
    }

    /**
     * Joins the dialog's lines without separators, giving "" when there are no lines.
     */
    private static String dialogText() throws Exception {
        Field f = ConfirmDialog.class.getDeclaredField("lines");
        f.setAccessible(true);
        String[] lines = (String[]) f.get(null);
        StringBuffer all = new StringBuffer();
        for (int i = 0; lines != null && i < lines.length; i++) {
            all.append(lines[i]);
        }
        return all.toString();
    }
}

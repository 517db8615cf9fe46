package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.microemu.app.Headless;

import stubs.server.StandInServer;

/** Test helper: the stand-in server and the MIDlet in MicroEmulator's headless mode, started once per JVM. */
final class Phone {
    static StandInServer server;
    static File home;
    static File root;

    interface Condition {
        boolean holds() throws Exception;
    }

    static synchronized void start() throws Exception {
        // Started only once per JVM. Later calls return here. synchronized so two callers cannot
        // both start it.
        if (server != null) {
            return;
        }
        home = Files.createTempDirectory("phone").toFile();
        // Set before the emulator starts, so its file system lands in the temp directory. root
        // follows the same path.
        System.setProperty("user.home", home.getPath());
        System.setProperty("sms.record", new File(home, "sms.txt").getPath());
        root = new File(home, ".microemulator/filesystem/c");
        new File(root, "music").mkdirs();
        // Port 0 takes any free port. The real port is read from getPort and written into the jad
        // and the SMS centre address.
        server = StandInServer.start(0, new File(home, "server"));
        // the phone's identity (a China Mobile card) and the SMS centre, as run.sh gives them
        System.setProperty("phone.imei", "350000000000001");
        System.setProperty("phone.imsi", "460001234567890");
        System.setProperty("phone.number", "13900000001");
        System.setProperty("sms.center", "http://127.0.0.1:" + server.getPort() + "/sms");
        File jad = new File(home, "bsmusic.jad");
        String text = new String(Files.readAllBytes(new File("bsmusic.jad").toPath()), "UTF-8")
                .replace("127.0.0.1:8080", "127.0.0.1:" + server.getPort());
        FileOutputStream out = new FileOutputStream(jad);
        out.write(text.getBytes("UTF-8"));
        out.close();
        Headless.main(new String[] {"--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem",
                "--propertiesjad", jad.getPath(), "midlet.BSMidlet"});
        // Start-up is complete once all 11 modules exist.
        waitFor("the modules", new Condition() {
            public boolean holds() {
                return AppState.modules != null && AppState.modules.length == 11;
            }
        });
    }

    static void waitFor(String what, Condition condition) throws Exception {
        // Polls every 50 ms for at most 20 s. A timeout fails with the name of what was awaited.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** A key press and release as the phone's keypad hands them to the program. */
    static void key(int keyCode) {
        // Press then release, both on the calling thread, not the emulator's event thread.
        AppState.eventDispatcher.keyPressed(keyCode);
        AppState.eventDispatcher.keyReleased(keyCode);
    }

    static BaseCanvas activeModule() {
        for (int i = 0; i < AppState.modules.length; i++) {
            if (AppState.modules[i].active) {
                return AppState.modules[i];
            }
        }
        return null;
    }

    /** The menu entry with this text in any menu the screen holds (its ListMenu and MenuList fields). */
    static MenuItem menuItem(Object screen, String text) throws Exception {
        // Walks up the superclasses because getDeclaredFields sees only one class. Null menus are
        // skipped.
        for (Class c = screen.getClass(); c != null; c = c.getSuperclass()) {
            Field[] fields = c.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                if (ListMenu.class.isAssignableFrom(fields[i].getType())) {
                    fields[i].setAccessible(true);
                    ListMenu menu = (ListMenu) fields[i].get(screen);
                    MenuItem found = menu == null ? null : find(menu.items, text);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        throw new AssertionError("no menu entry " + text + " on " + screen.getClass().getName());
    }

    /**
     * Depth first: an entry's children are searched before the entry after it.
     */
    private static MenuItem find(MenuItem[] items, String text) {
        for (int i = 0; items != null && i < items.length; i++) {
            if (text.equals(items[i].text)) {
                return items[i];
            }
            MenuItem found = find(items[i].children, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Chooses a menu entry as ListMenu.handleKey does: its menu closes and the entry's action runs. */
    static void choose(Object screen, String text) throws Exception {
        MenuItem item = menuItem(screen, text);
        // Closes every menu the screen holds, then runs the action on the calling thread.
        for (Class c = screen.getClass(); c != null; c = c.getSuperclass()) {
            Field[] fields = c.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                if (ListMenu.class.isAssignableFrom(fields[i].getType())) {
                    fields[i].setAccessible(true);
                    ListMenu menu = (ListMenu) fields[i].get(screen);
                    if (menu != null) {
                        menu.visible = false;
                    }
                }
            }
        }
        item.action.run();
    }

    /** The online list's homepage, closing what earlier steps left open on it. */
    static OnlineListView home() throws Exception {
        final OnlineListView list = AppState.onlineListView;
        list.onShow();
        waitFor("the online list", new Condition() {
            public boolean holds() {
                return list.menu != null && list.menu.items.size() > 1 && !BaseCanvas.busy;
            }
        });
        // At most 8 right soft key presses, each closing a song menu, the page browser or one list
        // level.
        for (int i = 0; i < 8 && (!"homepage".equals(list.listId) || list.songMenu.visible || list.browser.visible); i++) {
            key(-7);
            idle();
        }
        if (!"homepage".equals(list.listId)) {
            throw new AssertionError("expected the homepage, was " + list.listId);
        }
        return list;
    }

    /** Keys down the online list to the row with this title. */
    static void selectRow(OnlineListView list, String title) {
        // One check more than there are rows, so the last row is still compared after size - 1
        // presses.
        for (int i = 0; i <= list.menu.items.size(); i++) {
            if (title.equals(((BaseItem) list.menu.items.elementAt(list.menu.selectedIndex)).title)) {
                return;
            }
            key(-2);
        }
        throw new AssertionError("no row " + title);
    }

    /** The download manager's engine still at work (it adds a finished file to its list after the record). */
    static boolean engineRunning() throws Exception {
        Field running = DownloadManager.class.getDeclaredField("running");
        running.setAccessible(true);
        return running.getBoolean(AppState.downloadManager);
    }

    static void waitForThreads(final Class kind) throws Exception {
        waitFor(kind.getName() + " to end", new Condition() {
            public boolean holds() {
                // Ten spare slots for threads started between the count and the enumerate, which
                // drops any that do not fit.
                Thread[] all = new Thread[Thread.activeCount() + 10];
                int n = Thread.enumerate(all);
                for (int i = 0; i < n; i++) {
                    if (kind.isInstance(all[i]) && all[i].isAlive()) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** Answers the next ConfirmDialog with its left (yes) or right (no) soft key. */
    static void answer(final boolean yes) throws Exception {
        waitFor("a dialog", new Condition() {
            public boolean holds() {
                return ConfirmDialog.visible;
            }
        });
        key(yes ? -6 : -7);
    }

    /** The text of the last message shown. */
    static String toast() throws Exception {
        Field lines = Toast.class.getDeclaredField("lines");
        lines.setAccessible(true);
        // A static field, hence get(null). No text gives "".
        String[] text = (String[]) lines.get(null);
        StringBuffer all = new StringBuffer();
        for (int i = 0; text != null && i < text.length; i++) {
            all.append(text[i]);
        }
        return all.toString();
    }

    static void waitForToast(final String part) throws Exception {
        waitFor("the message " + part, new Condition() {
            public boolean holds() throws Exception {
                return toast().indexOf(part) >= 0;
            }
        });
    }

    /**
     * The shared MIDlet brought to a quiet, known state before a test, whatever ran before it: the start-up done,
     * no song playing or streaming, no program thread at work (lyrics, covers, icons, downloads, logins), no
     * dialog, menu or page left open on any screen, the canvas shown, the stand-in at full speed, tab 3 shown.
     */
    static void settle() throws Exception {
        start();
        waitFor("the start-up", new Condition() {
            public boolean holds() {
                // Module 0 no longer active marks the end of the start-up.
                return !AppState.modules[0].active && AppState.onlineListView.menu != null;
            }
        });
        System.clearProperty("standin.rate");
        System.clearProperty("standin.update");
        MusicPlayer player = AppState.playerModule;
        long end = System.currentTimeMillis() + 30000;
        // An empty busy runs the first pass without sleeping. Each pass handles one thing and
        // names it, and the loop ends only on a pass that finds nothing, within 30 s.
        for (String busy = ""; busy != null;) {
            if (busy.length() > 0) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("the program did not settle: " + busy);
                }
                Thread.sleep(50);
            }
            busy = null;
            if (ConfirmDialog.visible || ChoiceDialog.visible) {
                busy = "a dialog";
                key(-7);
            } else if (player.online) {
                busy = "a stream";
                player.stopStreaming(true);
            } else if (player.playing && !player.switching && !player.loading) {
                busy = "a song";
                player.pausePlayback();
            }
            Thread[] threads = Thread.getAllStackTraces().keySet().toArray(new Thread[0]);
            for (int i = 0; i < threads.length && busy == null; i++) {
                StackTraceElement[] stack = threads[i].getStackTrace();
                // Skips the java.lang.Thread frames at the bottom, leaving the first frame of the
                // thread's own work.
                int bottom = stack.length - 1;
                while (bottom >= 0 && stack[bottom].getClassName().startsWith("java.lang.Thread")) {
                    bottom--;
                }
                // a thread the program started (its own Thread class, or a Thread running its Runnable); not the
                // screen's frame loop nor the start's connection watchdog, which only sleeps its 30 s
                if (threads[i] != Thread.currentThread() && threads[i].isAlive() && bottom >= 0
                        && stack[bottom].getClassName().startsWith("unnamed.")
                        && !stack[bottom].getClassName().equals(MainCanvas.class.getName())
                        && !(threads[i] instanceof ConnectionTimeoutThread)) {
                    busy = threads[i].getClass().getName() + " " + stack[bottom];
                }
            }
            if (busy == null && (player.playing || player.switching || player.loading || BaseCanvas.busy)) {
                busy = "the player (playing " + player.playing + ", switching " + player.switching + ", loading "
                        + player.loading + ") or the busy overlay (" + BaseCanvas.busy + ")";
            }
            for (int m = 0; m < AppState.modules.length && busy == null; m++) {
                BaseCanvas screen = AppState.modules[m];
                if (covered(screen)) {
                    busy = "a menu on " + screen.getClass().getName();
                    // Shows the covered screen so the right soft key reaches it and closes what is
                    // open.
                    screen.onShow();
                    key(-7);
                }
            }
        }
        javax.microedition.lcdui.Display display =
                javax.microedition.lcdui.Display.getDisplay(AppState.displayCanvas.midlet);
        if (display.getCurrent() != AppState.displayCanvas) {
            display.setCurrent(AppState.displayCanvas);
            waitFor("the canvas", new Condition() {
                public boolean holds() {
                    return display.getCurrent() == AppState.displayCanvas;
                }
            });
        }
        // Clears the last message so toast() reads only messages shown after this.
        Toast.show("", 0);
        AppState.onlineListView.onShow();
    }

    /** A menu, a WAP page or the key help left open over this screen. */
    private static boolean covered(BaseCanvas screen) throws Exception {
        if (screen == AppState.playerModule && AppState.playerModule.showHelp) {
            return true;
        }
        for (Class c = screen.getClass(); c != BaseCanvas.class; c = c.getSuperclass()) {
            Field[] fields = c.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                fields[i].setAccessible(true);
                // Static fields are read as well, since a screen's menu may be one.
                Object value = java.lang.reflect.Modifier.isStatic(fields[i].getModifiers())
                        ? fields[i].get(null) : fields[i].get(screen);
                if (value instanceof ListMenu && ((ListMenu) value).visible
                        || value instanceof PageBrowser && ((PageBrowser) value).visible) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Sets the music server's address (null: a port of this machine where nobody answers); answers the old one. */
    static String musicUrl(String url) throws Exception {
        Field field = ServerConfig.class.getDeclaredField("musicUrl");
        field.setAccessible(true);
        String old = (String) field.get(null);
        if (url == null) {
            // Binds any free port and closes it again, so nobody listens at that address.
            ServerSocket closed = new ServerSocket(0);
            closed.close();
            url = "http://127.0.0.1:" + closed.getLocalPort() + "/duomimusic/action.do?uid=";
        }
        field.set(null, url);
        // Dropping the cache makes the next request use the new address.
        ServerConfig.clearCache();
        return old;
    }

    static void idle() throws Exception {
        waitFor("the busy overlay to end", new Condition() {
            public boolean holds() {
                return !BaseCanvas.busy;
            }
        });
    }
}

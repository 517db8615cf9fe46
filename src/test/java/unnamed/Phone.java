package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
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
        if (server != null) {
            return;
        }
        home = Files.createTempDirectory("phone").toFile();
        System.setProperty("user.home", home.getPath());
        System.setProperty("sms.record", new File(home, "sms.txt").getPath());
        root = new File(home, ".microemulator/filesystem/c");
        new File(root, "music").mkdirs();
        server = StandInServer.start(0, new File(home, "server"));
        File jad = new File(home, "bsmusic.jad");
        String text = new String(Files.readAllBytes(new File("bsmusic.jad").toPath()), "UTF-8")
                .replace("127.0.0.1:8080", "127.0.0.1:" + server.getPort());
        FileOutputStream out = new FileOutputStream(jad);
        out.write(text.getBytes("UTF-8"));
        out.close();
        Headless.main(new String[] {"--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem",
                "--propertiesjad", jad.getPath(), "midlet.BSMidlet"});
        waitFor("the modules", new Condition() {
            public boolean holds() {
                return AppState.modules != null && AppState.modules.length == 11;
            }
        });
    }

    static void waitFor(String what, Condition condition) throws Exception {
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
        AppState.fileSystemListener.keyPressed(keyCode);
        AppState.fileSystemListener.keyReleased(keyCode);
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

    /** Chooses a menu entry as the user does: its action runs on the UI side. */
    static void choose(Object screen, String text) throws Exception {
        menuItem(screen, text).action.run();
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

    static void idle() throws Exception {
        waitFor("the busy overlay to end", new Condition() {
            public boolean holds() {
                return !BaseCanvas.busy;
            }
        });
    }
}

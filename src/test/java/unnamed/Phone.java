package unnamed;

import java.io.File;
import java.io.FileOutputStream;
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
}

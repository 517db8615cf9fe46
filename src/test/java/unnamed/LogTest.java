package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class LogTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        // the start-up requests done: the program sends one request at a time
        Phone.waitFor("the homepage", () -> AppState.onlineListView.menu != null && !BaseCanvas.busy);
        Phone.settle();
    }

    /** J19: the play statistics of a song played past 5 s reach the real-time log endpoint. */
    @Test
    public void playStatisticsReachTheLogServer() throws Exception {
        played("1003", "雨后的操场");
        Phone.waitFor("the statistics in the server's log", () -> logged("rtl", "sid:1003|"));
        assertTrue(logged("rtl", "<SONG_PLAY>version:DM3.2.0.00_J2ME_000X000|"));
        assertTrue(logged("rtl", "|play_time:12|"));
    }

    /**
     * J19 with the log server down: the lines wait in the `log` record (kept over a new start, and kept when
     * another line does get through later), and the next successful request sends them as one batch.
     */
    @Test
    public void linesWaitInTheLogRecordWhileTheServerIsDown() throws Exception {
        String rtl = ServerConfig.rtlUrl;
        String nrtl = ServerConfig.nrtlUrl;
        // A port that was just free and is closed again. Nothing listens there, so the log
        // requests fail as if the server were down.
        ServerSocket socket = new ServerSocket(0);
        String closed = "http://127.0.0.1:" + socket.getLocalPort() + "/log/";
        socket.close();
        // The finally restores both log URLs, so a failure here does not leave later tests logging
        // to the closed port.
        try {
            ServerConfig.rtlUrl = closed + "rtl";
            ServerConfig.nrtlUrl = closed + "nrtl";
            played("1004", "南方的海");
            Phone.waitFor("the line kept", () -> AppLog.pendingLog.indexOf("sid:1004|") >= 0);
            // The log threads write the record last, so it is read only after they end.
            settle();
            assertTrue(stored().indexOf("sid:1004|") >= 0);
            // Reading the record again, as a new start would, must bring the line back.
            AppLog.loadLog();
            assertTrue(AppLog.pendingLog.indexOf("sid:1004|") >= 0);
        } finally {
            ServerConfig.rtlUrl = rtl;
            ServerConfig.nrtlUrl = nrtl;
        }
        // An empty kind matches any tab, so the line reached neither endpoint.
        assertFalse(logged("", "sid:1004|"));

        played("1005", "纸飞机");
        // a line that gets through does not drop the waiting ones
        Phone.waitFor("the new line sent", () -> logged("rtl", "sid:1005|"));

        refreshOnlineList();
        Phone.waitFor("the waiting line sent", () -> logged("nrtl", "sid:1004|"));
        settle();
        // Once the batch is sent, the stored record is emptied too.
        assertEquals("", stored());
        AppLog.loadLog();
        assertEquals("", AppLog.pendingLog);
    }

    /** "刷新列表" on the online list: a request to the server, after which the program flushes its log. */
    private static void refreshOnlineList() throws Exception {
        OnlineListView online = AppState.onlineListView;
        Phone.idle();
        online.onShow();
        // Up to 5 presses of -7 close any open menu or the browser, so the following -6 opens the
        // top menu.
        for (int i = 0; i < 5 && (online.songMenu.visible || online.topMenu.visible || online.browser.visible); i++) {
            Phone.key(-7);
        }
        Phone.key(-6);
        // At most 10 moves down to reach the entry. If it is never found, -5 chooses whatever is
        // selected.
        for (int i = 0; i < 10 && !"刷新列表".equals(online.topMenu.items[online.topMenu.selected].text); i++) {
            Phone.key(-2);
        }
        Phone.key(-5);
    }

    /** The player's state after a local song played for 12 s, then the statistics report the player sends. */
    private static void played(String id, String title) {
        MusicPlayer player = AppState.playerModule;
        Song before = player.currentSong;
        Song song = new Song();
        song.songId = id;
        song.title = title;
        song.filePath = "file:///c/music/" + id + ".mp3";
        player.currentSong = song;
        player.online = false;
        // In the player's units, 1200 is the 12 s sent as play_time:12, past the 5 s the
        // statistics need.
        player.duration = 3000;
        player.playedSeconds = 1200;
        // Cleared so this report is sent even if an earlier song left the flag set.
        player.statsReported = false;
        player.reportStats();
        // The earlier current song is put back for the tests that follow.
        player.currentSong = before;
    }

    /** Waits for the log threads to end (their last step writes the `log` record). */
    private static void settle() throws Exception {
        // Each join waits at most 20 s. Threads started after this snapshot are not waited for.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof LogAppendThread || t instanceof LogUploadThread) {
                t.join(20000);
            }
        }
    }

    /** The program's `log` record. */
    private static String stored() throws Exception {
        KeyedRecordStore store = new KeyedRecordStore(AppState.storeName);
        byte[] data = store.readRecord("log");
        store.close();
        return data == null ? "" : new String(data, "UTF-8");
    }

    private static boolean logged(String kind, String part) throws Exception {
        File file = new File(new File(Phone.home, "server"), "logs.txt");
        if (!file.exists()) {
            return false;
        }
        String[] lines = new String(Files.readAllBytes(file.toPath()), "UTF-8").split("\n");
        for (String line : lines) {
            // A line matches when it holds a tab followed by the kind, and also the given text.
            if (line.indexOf("\t" + kind) >= 0 && line.indexOf(part) >= 0) {
                return true;
            }
        }
        return false;
    }
}

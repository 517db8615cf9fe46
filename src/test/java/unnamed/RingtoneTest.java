/*
 * Drives the program through its keys to check ringtones end to end: choosing the ringtone folder
 * on the online home list, opening a ringtone's page, following its download link, checking the
 * finished file on disk and in the ringtone list, then scanning the library and playing the file
 * from it. Two more tests call HttpFetcher directly against local servers. One resumes a download
 * at byte 2000 through a gateway address, and the other reads a response that has no length and
 * arrives in two writes. All tests share the program's static state through Phone and AppState, so
 * each one starts from Phone.settle(), and gateway settings changed by a test are put back in its
 * finally block.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** J15: a song's ringtone page, the ringtone queued into the download manager and played from the library. */
public class RingtoneTest {
    /**
     * Title of the ringtone row that is downloaded and played; the finished download record's
     * title is expected to be this with a "铃声-" prefix.
     */
    private static final String RING = "Paper Moon Parade (ringtone)";

    @BeforeClass
    public static void start() throws Exception {
        // Runs once for the class before any test; the tests then read AppState's shared objects,
        // such as the download manager and the player module.
        Phone.start();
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
    public void ringtonePageQueuesTheRingtoneWhichLandsOnThePhoneAndPlays() throws Exception {
        final OnlineListView list = Phone.home();
        // Selecting the folder row and pressing select switches the list; the wait needs both the
        // new list id and BaseCanvas.busy cleared, because rows are picked only after loading
        // ends.
        Phone.selectRow(list, "铃声专区");
        Phone.key(-5);
        Phone.waitFor("the ringtone folder", new Phone.Condition() {
            public boolean holds() {
                return "ring".equals(list.listId) && !BaseCanvas.busy;
            }
        });
        // Running plus finished tasks are counted before a page is closed, so the assertion after
        // the close proves that the right soft key queued nothing.
        int queued = AppState.downloadManager.tasks.length + AppState.downloadManager.finishedTasks.length;
        // the right soft key closes a ringtone page without queueing anything
        openPage(list, "晚风里的信 (铃声)");
        Phone.key(-7);
        assertFalse(list.browser.visible);
        assertEquals(queued, AppState.downloadManager.tasks.length + AppState.downloadManager.finishedTasks.length);

        openPage(list, RING);
        // The finished count is taken now, so the new record sits at this index once the download
        // completes; for example, with 3 earlier finished tasks the ringtone is finishedTasks[3].
        int before = AppState.downloadManager.finishedTasks.length;
        assertEquals("the card itself queues nothing", 0, AppState.downloadManager.tasks.length);

        // The loop keeps overwriting, so the last ItemGroup on the page is taken as the download
        // link.
        Element link = null;
        for (int i = 0; i < list.browser.page.items.length; i++) {
            if (list.browser.page.items[i] instanceof ItemGroup) {
                link = list.browser.page.items[i];
            }
        }
        assertNotNull("the card links to the download", link);
        // Focus moves down at most 20 times; the assertion below fails if the link lies further
        // down than that.
        for (int i = 0; i < 20 && !link.focused; i++) {
            Phone.key(-2);
        }
        assertTrue(link.focused);
        Phone.key(-5);
        final int done = before;
        // Both conditions are needed: a grown finished list and a stopped engine, so the file is
        // complete before its size is checked.
        Phone.waitFor("the ringtone downloaded", new Phone.Condition() {
            public boolean holds() throws Exception {
                return AppState.downloadManager.finishedTasks.length > done && !Phone.engineRunning();
            }
        });
        assertFalse("the page closes once the ringtone is queued", list.browser.visible);
        DownloadEntry record = AppState.downloadManager.finishedTasks[done];
        assertEquals("铃声-" + RING, record.title);
        assertTrue(record.filePath, record.filePath.startsWith("file:///c/duomi/") && record.filePath.endsWith(".mp3"));
        File file = new File(Phone.root, record.filePath.substring("file:///c/".length()));
        // The size on disk must equal the size in the record and exceed 100000 bytes, so a
        // truncated download fails here.
        assertEquals(record.size, file.length());
        assertTrue(file.length() > 100000);
        Song ringtone = null;
        for (int i = 0; i < SongLists.ringtones.songs.length; i++) {
            if (record.filePath.equals(SongLists.ringtones.songs[i].filePath)) {
                ringtone = SongLists.ringtones.songs[i];
            }
        }
        assertNotNull("in 我的铃声", ringtone);

        // The "我的铃声" row is hidden: a full scan brings the file into the library, where it plays.
        final PlaylistScreen lists = AppState.playlistScreen;
        // onShow brings the playlist screen forward; if it reopened on another view, one right
        // soft key returns to the playlists view before the left soft key opens its menu.
        lists.onShow();
        if (PlaylistScreen.currentView != PlaylistScreen.playlistsView) {
            Phone.key(-7);
        }
        Phone.key(-6);
        Phone.choose(lists, "完整扫描");
        // The scan thread must finish and the program go idle before any key, or the rows walked
        // below could still be the old ones.
        Phone.waitForThreads(FullScanThread.class);
        Phone.idle();
        // Steps the selection to row 1, going up when above it and down when below, with at most
        // 12 keys; selecting row 1 must open SongLists.allMusic, as asserted next.
        for (int i = 0; i < 12 && PlaylistScreen.playlistsView.selectedIndex != 1; i++) {
            Phone.key(PlaylistScreen.playlistsView.selectedIndex > 1 ? -1 : -2);
        }
        Phone.key(-5);
        assertSame(SongLists.allMusic, PlaylistScreen.currentPlaylist);
        int index = -1;
        // Matching is by reference, so the scan must put the same Song object into allMusic that
        // the ringtone list holds.
        for (int i = 0; i < SongLists.allMusic.songs.length; i++) {
            if (SongLists.allMusic.songs[i] == ringtone) {
                index = i;
            }
        }
        assertTrue("the ringtone is in the library", index >= 0);
        // Song i of allMusic is row i + 1 of the songs view; for example, the song at index 4 is
        // selected at row 5, and length + 1 presses are enough to reach the last row.
        for (int i = 0; i < SongLists.allMusic.songs.length + 1 && PlaylistScreen.songsView.selectedIndex != index + 1; i++) {
            Phone.key(-2);
        }
        Phone.key(-5);
        final Song playing = ringtone;
        Phone.waitFor("the ringtone playing", new Phone.Condition() {
            public boolean holds() {
                return AppState.playerModule.currentSong == playing && AppState.playerModule.playing;
            }
        });
    }

    /** A ringtone download resumed near its end through the WAP gateway: the small rest is read once asked again. */
    @Test
    public void aDownloadResumedNearItsEndThroughTheGateway() throws Exception {
        // The local server is set as the gateway, and useCmnet is turned off so that the request
        // takes the gateway path; the finally block restores both because other tests share
        // AppState.
        AppState.gatewayAddress = "127.0.0.1:" + Phone.server.getPort();
        AppState.useCmnet = false;
        HttpFetcher fetcher = new HttpFetcher();
        try {
            // The request resumes from byte 2000 and reading to the end counts the rest, so
            // rangeEnd must be 2000 plus the bytes read; for example, 500 bytes read gives 2500.
            InputStream in = fetcher.openStream("http://127.0.0.1:" + Phone.server.getPort() + "/rt/R1001.mid", null,
                    false, 2000L, -1L);
            int read = 0;
            while (in.read() >= 0) {
                read++;
            }
            assertTrue(read > 0 && read < 2048);
            assertEquals(2000 + read, fetcher.rangeEnd);
        } finally {
            fetcher.closeStreams();
            AppState.gatewayAddress = "";
            AppState.useCmnet = true;
        }
    }

    /** A WAP page sent without its length, in two pieces: the page is read whole. */
    @Test
    public void aPageWithoutItsLengthIsReadWhole() throws Exception {
        // Port 0 lets the system pick a free port on loopback; the thread below serves exactly one
        // connection.
        final ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread() {
            public void run() {
                try {
                    Socket peer = socket.accept();
                    BufferedReader request = new BufferedReader(new InputStreamReader(peer.getInputStream()));
                    // Header lines are read up to the blank line that ends them, then the answer
                    // is sent as HTTP/1.0 without Content-Length, so the body ends only when the
                    // socket closes.
                    while (request.readLine().length() > 0) {
                    }
                    OutputStream out = peer.getOutputStream();
                    out.write("HTTP/1.0 200 OK\r\nContent-Type: text/vnd.wap.wml\r\n\r\n<wml><card title=\"".getBytes());
                    out.flush();
                    // The first write stops inside the title attribute, and the pause makes the
                    // second piece arrive separately, so a reader that stopped after the first
                    // piece would return a cut page.
                    Thread.sleep(300);
                    out.write("ring\"></card></wml>".getBytes());
                    peer.close();
                } catch (Exception e) {
                }
            }
        }.start();
        try {
            // The page must come back with both pieces joined in order.
            byte[] page = new HttpFetcher().request("http://127.0.0.1:" + socket.getLocalPort() + "/wap/ring.wml", null, false);
            assertEquals("<wml><card title=\"ring\"></card></wml>", new String(page));
        } finally {
            socket.close();
        }
    }

    /** A ringtone row chosen: its menu and its ringtone page open; the right soft key closes the menu. */
    private static void openPage(final OnlineListView list, String title) throws Exception {
        // Select on the row shows the song menu over the page once the page has loaded and
        // BaseCanvas.busy is clear; the right soft key then closes only the menu, leaving the page
        // visible with the row's title.
        Phone.selectRow(list, title);
        Phone.key(-5);
        Phone.waitFor("the ringtone page", new Phone.Condition() {
            public boolean holds() {
                return list.browser.page != null && !BaseCanvas.busy;
            }
        });
        assertTrue(list.songMenu.visible);
        Phone.key(-7);
        assertTrue(list.browser.visible);
        assertEquals(title, list.browser.page.title);
    }
}

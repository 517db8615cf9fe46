package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** J14: the download manager's queue, progress, pause and resume, deletion and finished records. */
public class DownloadManagerTest {
    /**
     * The program's single download manager, read after start so every test and helper works on
     * the same queue and record arrays.
     */
    private static DownloadManager dm;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        dm = AppState.downloadManager;
    }

    /**
     * Runs even when a test fails, so a lowered rate never carries into the next test.
     */
    @After
    public void fullSpeed() {
        System.clearProperty("standin.rate");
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
    public void progressPauseAndResumeFromWhereItStopped() throws Exception {
        System.setProperty("standin.rate", "100000");
        open();
        queue("R1009.mp3", "铃声-续传");
        final DownloadEntry task = dm.tasks[0];
        Phone.waitFor("progress in the task's row", new Phone.Condition() {
            public boolean holds() {
                // Row 1 is the first queued task; waiting for a percentage other than "0%" after
                // 20000 bytes ensures the row has been redrawn with real progress.
                return task.received > 20000 && row(1).subtitle.endsWith("%") && !row(1).subtitle.equals("0%");
            }
        });
        assertEquals(StringTable.labels[83], row(0).subtitle);
        // Key -6 is the left soft key, which opens the menu where the pause entry is chosen.
        Phone.key(-6);
        Phone.choose(dm, StringTable.labels[81]);
        final File part = file(task.fileName + ".tmp");
        Phone.waitFor("the task paused", new Phone.Condition() {
            public boolean holds() {
                // Requiring the .tmp file's length to equal the received count confirms that the
                // bytes counted so far are all on disk before resuming is tested.
                return !dm.downloading && row(1).subtitle.startsWith("暂停 ") && part.length() == task.received;
            }
        });
        final long paused = task.received;
        assertTrue(paused > 0 && paused < task.size);
        assertEquals(StringTable.labels[84], row(0).subtitle);

        // the queue is kept in the record store: read again, the task goes on from the same byte
        dm.reloadTasks();
        assertEquals(1, dm.tasks.length);
        assertEquals(paused, dm.tasks[0].received);
        final DownloadEntry again = dm.tasks[0];
        Phone.key(-6);
        Phone.choose(dm, StringTable.labels[84]);
        long lowest = Long.MAX_VALUE;
        // Polls every 10 ms for up to 10 s until 20000 more bytes arrive, keeping the smallest
        // count seen; a restart from byte 0 would drive it below the paused value.
        for (long end = System.currentTimeMillis() + 10000; again.received < paused + 20000; Thread.sleep(10)) {
            lowest = Math.min(lowest, again.received);
            assertTrue("the download goes on", System.currentTimeMillis() < end);
        }
        assertTrue("resumed with a range, not from the start: " + lowest, lowest >= paused);
        // Back to full speed so the rest of the file arrives quickly.
        System.clearProperty("standin.rate");
        DownloadEntry record = waitForRecord("铃声-续传");
        byte[] expected = get("R1009.mp3");
        assertArrayEquals(expected, java.nio.file.Files.readAllBytes(file(record.filePath).toPath()));
        assertFalse(part.exists());
        assertNotNull("the finished file is a song with its file URL", inList(SongLists.ringtones, record.filePath));
    }

    @Test
    public void deletingTheRunningTaskStopsItAndRemovesItsPartialFile() throws Exception {
        System.setProperty("standin.rate", "50000");
        open();
        queue("R1009.mp3", "铃声-删除");
        final DownloadEntry task = dm.tasks[0];
        Phone.waitFor("the download under way", new Phone.Condition() {
            public boolean holds() {
                return task.received > 0;
            }
        });
        final File part = file(task.fileName + ".tmp");
        select(1);
        Phone.key(-6);
        // Deleting the selected task row asks for confirmation, which answer(true) accepts.
        Phone.choose(dm, StringTable.labels[51]);
        Phone.answer(true);
        Phone.waitFor("the task gone", new Phone.Condition() {
            public boolean holds() {
                return dm.tasks.length == 0 && !dm.downloading;
            }
        });
        // The task can vanish from the array before its transfer thread has ended; the partial
        // file is checked only after the engine stops.
        Phone.waitFor("the engine stopped", new Phone.Condition() {
            public boolean holds() throws Exception {
                return !Phone.engineRunning();
            }
        });
        assertFalse(part.exists());
        assertFalse(file(task.fileName).exists());
        for (int i = 0; i < dm.finishedTasks.length; i++) {
            assertFalse(dm.finishedTasks[i].title.equals("铃声-删除"));
        }
    }

    @Test
    public void finishedRecordsRedownloadDeleteTheFileAndClear() throws Exception {
        open();
        queue("R1001.mid", "铃声-记录");
        DownloadEntry record = waitForRecord("铃声-记录");
        final File first = file(record.filePath);
        assertTrue(first.exists());

        selectRecord("铃声-记录");
        Phone.key(-6);
        // Redownloading replaces the record object; the first file's path is reused, so its
        // content is compared with the server's again.
        Phone.choose(dm, "重新下载");
        Phone.answer(true);
        final DownloadEntry old = record;
        Phone.waitFor("a new record", new Phone.Condition() {
            public boolean holds() {
                return find("铃声-记录") != old;
            }
        });
        record = waitForRecord("铃声-记录");
        assertTrue(first.exists());
        assertArrayEquals(get("R1001.mid"), java.nio.file.Files.readAllBytes(first.toPath()));
        assertNotNull(inList(SongLists.ringtones, record.filePath));

        selectRecord("铃声-记录");
        Phone.key(-6);
        Phone.choose(dm, "删除文件");
        Phone.answer(true);
        final String path = record.filePath;
        Phone.waitFor("the file deleted", new Phone.Condition() {
            public boolean holds() {
                return !first.exists() && inList(SongLists.ringtones, path) == null && find("铃声-记录") == null;
            }
        });

        queue("R1001.mid", "铃声-清除");
        record = waitForRecord("铃声-清除");
        Phone.key(-6);
        // Clears every finished record at once, leaving the files and the ringtone list untouched.
        Phone.choose(dm, StringTable.labels[80]);
        assertEquals(0, dm.finishedTasks.length);
        assertTrue("clearing the records keeps the files", file(record.filePath).exists());
        assertNotNull(inList(SongLists.ringtones, record.filePath));
        // Key -7, the right soft key, closes the manager.
        Phone.key(-7);
        assertTrue("back to the screen that opened it", AppState.onlineListView.active);
    }

    // ---- helpers ----

    /** "下载管理" in the online list's menu. */
    private static void open() throws Exception {
        // Shows the online list first so the soft key reaches its menu, whatever screen was left
        // open.
        AppState.onlineListView.onShow();
        Phone.key(-6);
        Phone.choose(AppState.onlineListView, "下载管理");
        assertTrue(dm.active);
        Phone.waitFor("no download running", new Phone.Condition() {
            public boolean holds() {
                return !dm.downloading;
            }
        });
    }

    /** A ringtone queued as the ringtone page's listener queues it. */
    private static void queue(String name, String title) {
        // The final -1 and the code letters are passed exactly as the ringtone page passes them;
        // only the URL and title change between tests.
        dm.enqueueTask("http://127.0.0.1:" + Phone.server.getPort() + "/rt/" + name, title, "", "Nova Lane", "1009",
                "homepage.ring", "F", "R", -1);
    }

    /**
     * Rows are laid out as two fixed rows around the tasks, then the finished records: row 0 holds
     * the state label, row 1 the first task.
     */
    private static BaseItem row(int index) {
        return (BaseItem) dm.list.items.elementAt(index);
    }

    private static File file(String url) {
        return new File(Phone.root, url.substring("file:///c/".length()));
    }

    /**
     * Returns the first record with this title, or null when there is none.
     */
    private static DownloadEntry find(String title) {
        for (int i = 0; i < dm.finishedTasks.length; i++) {
            if (dm.finishedTasks[i].title.equals(title)) {
                return dm.finishedTasks[i];
            }
        }
        return null;
    }

    private static DownloadEntry waitForRecord(final String title) throws Exception {
        Phone.waitFor("the record of " + title, new Phone.Condition() {
            public boolean holds() throws Exception {
                // Settled means the record exists, no task is queued, the list has been rebuilt
                // with two fixed rows plus one per record, and the engine has stopped.
                return find(title) != null && dm.tasks.length == 0
                        && dm.list.items.size() == 2 + dm.finishedTasks.length && !Phone.engineRunning();
            }
        });
        return find(title);
    }

    private static void selectRecord(String title) {
        for (int i = 0; i < dm.finishedTasks.length; i++) {
            if (dm.finishedTasks[i].title.equals(title)) {
                // Records follow the task rows: with one task and two records, record 1 sits at
                // row 1 + 2 + 1 = 4.
                select(dm.tasks.length + 2 + i);
            }
        }
    }

    private static void select(int index) {
        // Key -2 moves down and -1 up; the number of presses is capped at the row count, and the
        // assert below catches a row that could not be reached.
        for (int i = 0; i < dm.list.items.size() && dm.list.selectedIndex != index; i++) {
            Phone.key(dm.list.selectedIndex < index ? -2 : -1);
        }
        assertEquals(index, dm.list.selectedIndex);
    }

    private static Song inList(SongList list, String path) {
        for (int i = 0; i < list.songs.length; i++) {
            // Compares in this order so songs without a file path do not throw; the path argument
            // must not be null.
            if (path.equals(list.songs[i].filePath)) {
                return list.songs[i];
            }
        }
        return null;
    }

    private static byte[] get(String name) throws Exception {
        InputStream in = new URL("http://127.0.0.1:" + Phone.server.getPort() + "/rt/" + name).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until read returns no more bytes, giving the file exactly as the server serves it,
        // for comparison with the downloaded copy.
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}

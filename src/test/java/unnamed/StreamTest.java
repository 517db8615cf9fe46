package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** J6: an online song streamed through the cache files, saved while listening, and what follows its end. */
public class StreamTest {
    private static OnlineListView view;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        // Also quiet before the first test, since @After only runs after each test.
        new PlayerTest().quiet();
        view = AppState.onlineListView;
    }

    @After
    public void quiet() throws Exception {
        new PlayerTest().quiet();
    }

    private static String row(int i) {
        // Titles are compared without leading and trailing blanks.
        return ((BaseItem) view.menu.items.elementAt(i)).title.trim();
    }

    /** Tab 3: back to its homepage, then down the folders to the row with this title, fired. */
    private static void openRow(String[] path) throws Exception {
        Phone.waitFor("the homepage", new Phone.Condition() {
            public boolean holds() {
                return view.menu != null && view.menu.items.size() > 1;
            }
        });
        Phone.idle();
        view.onShow();
        // At most five backs to the homepage, with the screen idle after each.
        for (int i = 0; i < 5 && !view.listId.equals("homepage"); i++) {
            Phone.key(-7);
            Phone.idle();
        }
        for (int p = 0; p < path.length; p++) {
            final String title = path[p];
            Phone.waitFor("the row " + title, new Phone.Condition() {
                public boolean holds() {
                    if (BaseCanvas.busy || view.menu == null) {
                        return false;
                    }
                    for (int i = 0; i < view.menu.items.size(); i++) {
                        if (row(i).equals(title)) {
                            return true;
                        }
                    }
                    return false;
                }
            });
            // Bounded by the row count, so a title that cannot be reached fails the assertion
            // below.
            for (int i = 0; i < view.menu.items.size() && !row(view.menu.selectedIndex).equals(title); i++) {
                Phone.key(-2);
            }
            assertEquals(title, row(view.menu.selectedIndex));
            Phone.key(-5);
        }
    }

    /** Waits up to the given seconds (a streamed song lasts 20-40 s). */
    private static void waitLong(String what, int seconds, Phone.Condition condition) throws Exception {
        // 1000L keeps the product in long arithmetic.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(100);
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
    public void playNowFromTheOnlineListStreamsSavesAndPlaysToTheEnd() throws Exception {
        final MusicPlayer player = AppState.playerModule;
        // This entry toggles, so it is chosen only when saving is off.
        if (!AppState.saveStream) {
            Phone.choose(player, "\u8fb9\u542c\u8fb9\u5b58");
        }
        assertTrue(AppState.saveStream);
        // Chosen so the song starts again at its end; the last wait relies on that.
        Phone.choose(player, "\u5355\u66f2\u5faa\u73af");
        openRow(new String[] {"\u5206\u7c7b", "\u6b27\u7f8e\u6d41\u884c", "Coffee & Rain"});
        assertTrue(view.songMenu.visible);
        assertEquals("\u7acb\u5373\u64ad\u653e", view.songMenu.items[view.songMenu.selected].text);
        Phone.key(-5);
        assertTrue(player.active);
        final Song song = player.currentSong;
        assertEquals("Coffee & Rain", song.title);
        assertSame(SongLists.playQueue, MusicPlayer.playlist);
        assertSame(song, MusicPlayer.playlist.songs[MusicPlayer.playIndex]);
        final CacheStreamer stream = player.stream;
        Phone.waitFor("the stream playing", new Phone.Condition() {
            public boolean holds() {
                // A position past 0 shows the stream is really playing, not only opened.
                return player.online && player.playing && stream.getPosition() > 0;
            }
        });
        // the length worked out from the trial stream's size is the catalogue's 22 s
        assertEquals(2200, player.duration, 100);
        // the next segment follows the first one, the whole song is fetched
        waitLong("the download", 30, new Phone.Condition() {
            public boolean holds() {
                // totalSize above 0 keeps "0 of 0" before the size is known from passing.
                return stream.totalSize > 0 && stream.downloaded == stream.totalSize && stream.getPosition() > 3000000;
            }
        });
        // kept under the root and added to the library (by the stream's download thread, after the file)
        File saved = new File(Phone.root, "Coffee & Rain-Mia Stone-AAC\u8bd5\u542c.aac");
        waitLong("the saved file", 10, new Phone.Condition() {
            public boolean holds() {
                // Waits until no download thread is left and the song's liked flag is false.
                Object[] threads = Thread.getAllStackTraces().keySet().toArray();
                for (int i = 0; i < threads.length; i++) {
                    if (threads[i] instanceof StreamDownloadThread) {
                        return false;
                    }
                }
                return !song.liked;
            }
        });
        assertTrue(saved.isFile());
        // The song now points at the saved file by the path the program uses for the root.
        assertEquals("file:///c/" + saved.getName(), song.filePath);
        assertTrue(SongLists.allMusic.indexOf(song) >= 0);
        // at its end single repeat plays it again, now from the saved file
        waitLong("the song again", 40, new Phone.Condition() {
            public boolean holds() {
                // The replay comes from the saved file: no stream and not online.
                return player.stream == null && !player.online && player.currentSong == song
                        && MusicPlayer.player != null && player.playing;
            }
        });
        // the saved file's own length, read from its frames
        assertEquals(2200, player.duration, 100);
    }

    @Test
    public void playNowFromTheSearchPageStreamsAndPauses() throws Exception {
        final SearchPage page = AppState.searchPage;
        // a local copy another test left in the library (lyrics/Summer 1999.mp3) would play instead of the
        // stream: the player's quick scan keeps only the songs in the root folder
        Phone.choose(AppState.playerModule, "\u5feb\u901f\u626b\u63cf");
        Phone.settle();
        Phone.waitFor("the homepage", new Phone.Condition() {
            public boolean holds() {
                return view.menu != null;
            }
        });
        Phone.idle();
        page.onShow();
        Field mode = SearchPage.class.getDeclaredField("searchMode");
        mode.setAccessible(true);
        // Outside the search form, the right soft key brings the form back.
        if (!mode.getBoolean(page)) {
            Phone.key(-7);
        }
        for (int i = 0; i < 20 && page.focusRow != -1; i++) {
            Phone.key(-1);
        }
        final ScrollList before = page.results;
        Phone.key(-5);
        final TextBox box = page.textInput.textBox;
        Phone.waitFor("the text box", new Phone.Condition() {
            public boolean holds() {
                return Display.getDisplay(AppState.displayCanvas.midlet).getCurrent() == box;
            }
        });
        box.setString("Summer");
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        Vector all = (Vector) commands.invoke(box);
        // This loop does not stop at the first OK it finds.
        for (int i = 0; i < all.size(); i++) {
            if (((Command) all.elementAt(i)).getCommandType() == Command.OK) {
                ((CommandListener) listener.invoke(box)).commandAction((Command) all.elementAt(i), box);
            }
        }
        Phone.waitFor("the results", new Phone.Condition() {
            public boolean holds() {
                // filled: the search thread adds the rows after showing the list
                Object[] threads = Thread.getAllStackTraces().keySet().toArray();
                for (int i = 0; i < threads.length; i++) {
                    if (threads[i] instanceof QuerySearchThread) {
                        return false;
                    }
                }
                // The list object is replaced before the search thread fills it, so the thread
                // must be gone too.
                return !BaseCanvas.busy && page.results != null && page.results != before;
            }
        });
        assertEquals("Summer 1999", ((BaseItem) page.results.items.elementAt(0)).title);
        // Select on the first row opens its popup menu; select again fires the popup's chosen
        // entry.
        Phone.key(-5);
        assertTrue(page.popupMenu.visible);
        Phone.key(-5);

        final MusicPlayer player = AppState.playerModule;
        assertTrue(player.active);
        final Song song = player.currentSong;
        assertEquals("Summer 1999", song.title);
        assertTrue(song.liked);
        assertEquals(MusicPlayer.playIndex, SongLists.playQueue.indexOf(song));
        Phone.waitFor("the stream playing", new Phone.Condition() {
            public boolean holds() {
                // The stream is already well under way before the pause, so a frozen position
                // shows.
                return player.online && player.playing && player.stream.getPosition() > 500000;
            }
        });
        // 5 pauses the stream and goes on with it
        Phone.key('5');
        assertFalse(player.playing);
        final long paused = player.stream.getPosition();
        // 200 ms with no change in position shows the stream is paused, not merely slow.
        Thread.sleep(200);
        assertEquals(paused, player.stream.getPosition());
        Phone.key('5');
        Phone.waitFor("the stream going on", new Phone.Condition() {
            public boolean holds() {
                return player.playing && player.stream.getPosition() > paused;
            }
        });
        // The stream is stopped here so nothing is still playing or loading for the next test.
        player.stopStreaming(true);
    }
}

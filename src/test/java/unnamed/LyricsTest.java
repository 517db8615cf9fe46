package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** J8 the lyrics in time and their timing; J9 lyrics and covers fetched automatically and by hand. */
public class LyricsTest {
    private static LyricsScreen screen;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        // Reuses PlayerTest's quiet step, so these tests start and end with the player in the same
        // state.
        new PlayerTest().quiet();
        screen = AppState.lyricsScreen;
    }

    @After
    public void quiet() throws Exception {
        new PlayerTest().quiet();
    }

    /** A local song of this name: written under the root, found by the lists screen's full scan, played. */
    private static Song play(String title) throws Exception {
        // single repeat: the song stays the current one while the test works on it
        Phone.choose(AppState.playerModule, "\u5355\u66f2\u5faa\u73af");
        // Written under the root and named by the title, so the full scan lists it under that
        // title.
        PlayerTest.mp3(new File(Phone.root, "lyrics/" + title + ".mp3"), 4);
        AppState.playlistScreen.onShow();
        // If the lists screen opened on a list's songs, -7 goes back to the lists first.
        if (PlaylistScreen.currentView == PlaylistScreen.songsView) {
            Phone.key(-7);
        }
        Phone.key(-6);
        Phone.key(-7);
        Phone.choose(AppState.playlistScreen, "\u5b8c\u6574\u626b\u63cf");
        PlayerTest.scanned(title, title);
        final Song song = PlayerTest.song(SongLists.allMusic, title);
        PlayerTest.playRow(song);
        Phone.waitFor(title + " playing", new Phone.Condition() {
            public boolean holds() {
                // Media time is in microseconds: past 100000 means more than 0.1 s has actually
                // played.
                return AppState.playerModule.currentSong == song && AppState.playerModule.playing
                        && MusicPlayer.player != null && MusicPlayer.player.getMediaTime() > 100000;
            }
        });
        // the player's start threads fetch the lyrics and cover as switched on: a search by hand waits for them
        Phone.waitFor(title + " started", new Phone.Condition() {
            public boolean holds() {
                Object[] threads = Thread.getAllStackTraces().keySet().toArray();
                for (int i = 0; i < threads.length; i++) {
                    if (threads[i] instanceof PlayerLoadThread || threads[i] instanceof LocalLyricsCoverThread) {
                        return false;
                    }
                }
                return true;
            }
        });
        return song;
    }

    /** The player menu's automatic download switches set as asked. */
    private static void autoDownload(boolean lyrics, boolean covers) throws Exception {
        // Each choice flips a switch, so an entry is chosen only when its switch differs. The
        // lyrics entry goes first because from both off it turns both on. The cover switch is
        // therefore checked after it.
        if (AppState.autoLrc != lyrics) {
            Phone.choose(AppState.playerModule, "\u6b4c\u8bcd\u4e13\u8f91\u56fe");
        }
        if (AppState.autoPic != covers) {
            Phone.choose(AppState.playerModule, "\u4e0b\u8f7d\u4e13\u8f91\u56fe");
        }
        assertEquals(lyrics, AppState.autoLrc);
        assertEquals(covers, AppState.autoPic);
    }

    /** The lyric line the lyrics screen drew last, after a fresh frame. */
    private static int line() throws Exception {
        // Two frames past the current one, so the value comes from a frame drawn after the last
        // change.
        final int frame = EventDispatcher.frameCount;
        Phone.waitFor("a frame", new Phone.Condition() {
            public boolean holds() {
                return EventDispatcher.frameCount > frame + 1;
            }
        });
        // lastLine is private, so it is read by reflection.
        Field f = LyricsScreen.class.getDeclaredField("lastLine");
        f.setAccessible(true);
        return f.getInt(screen);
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
    public void theLinesFollowThePlayingTimeAndTheTimingCanBeMoved() throws Exception {
        autoDownload(true, true);
        final Song song = play("Summer 1999");
        Phone.waitFor("the lyrics", new Phone.Condition() {
            public boolean holds() {
                return song.lyrics != null;
            }
        });
        // paused before the second line (at 5 s), on the lyrics tab
        Phone.key('5');
        assertFalse(AppState.playerModule.playing);
        Phone.key(-3);
        assertTrue(screen.active);
        assertEquals(0, line());
        assertEquals("Summer nineteen ninety-nine", song.lyrics.lines[0]);

        // half a second earlier each time, until the second line shows
        int steps = 0;
        // At most 12 half-second steps, 6 s. Each step adds 50 to timeOffset, so 12 steps would
        // give 600.
        while (line() == 0 && steps < 12) {
            lyricsMenu("\u63d0\u524d0.5\u79d2");
            steps++;
        }
        assertEquals(1, line());
        assertEquals(50 * steps, AppState.playerModule.timeOffset);
        assertTrue(screen.tipTimer > 0);
        // One step back lowers the offset by 50 and the first line shows again. The switch
        // therefore lies within that last half second.
        lyricsMenu("\u5ef6\u540e0.5\u79d2");
        assertEquals(50 * (steps - 1), AppState.playerModule.timeOffset);
        assertEquals(0, line());

        // playing on, the second line comes within half a second
        Phone.key('5');
        Phone.waitFor("the next line", new Phone.Condition() {
            public boolean holds() throws Exception {
                return line() == 1;
            }
        });
        lyricsMenu("\u8fd8\u539f");
        assertEquals(0, AppState.playerModule.timeOffset);
        assertEquals(0, line());
    }

    /** Lyrics kept on the card in GBK without a BOM, two lines too wide for the screen, read when the song plays. */
    @Test
    public void aGbkLyricFileIsReadAndEachWideLineIsTimedFromTheLineBefore() throws Exception {
        autoDownload(false, false);
        final Song song = play("Tea Garden");
        File lrc = new File(Phone.root, "duomi/t8gbk.lrc");
        lrc.getParentFile().mkdirs();
        // 100 NUL characters, replaced below to make 100-character lines of a and of b.
        String wide = new String(new char[100]);
        FileOutputStream out = new FileOutputStream(lrc);
        // Encoded in GBK with no byte order mark, so the reader has to handle a file in that form.
        out.write(("[00:01.00]\u8336\u56ed\n[00:10.00]" + wide.replace('\0', 'a') + "\n[00:20.00]"
                + wide.replace('\0', 'b') + "\n").getBytes("GBK"));
        out.close();
        // With this id the song's lyrics are the file just written, duomi/t8gbk.lrc.
        song.songId = "t8gbk";
        AppState.playlistScreen.onShow();
        PlayerTest.playRow(song);
        Phone.waitFor("the lyrics from the card", new Phone.Condition() {
            public boolean holds() {
                return song.lyrics != null;
            }
        });
        assertEquals("\u8336\u56ed", song.lyrics.lines[0]);
        // the second wide line is shown in parts between 10 s (the line before it) and 20 s
        int parts = 0;
        for (int i = 0; i < song.lyrics.lines.length; i++) {
            if (song.lyrics.lines[i].startsWith("b")) {
                // Times are in microseconds: 10000000 is 10 s, the time of the line before.
                assertTrue(song.lyrics.times[i] + " at " + i, song.lyrics.times[i] >= 10000000L);
                parts++;
            }
        }
        // More than one part shows that the wide line was split.
        assertTrue(parts > 1);
    }

    @Test
    public void lyricsAndCoverFollowTheAutomaticDownloadSwitches() throws Exception {
        // both off: a song starts without lyrics
        autoDownload(false, false);
        final Song lights = play("Northern Lights");
        // A short wait, so lyrics or a cover fetched late would still show up here.
        Thread.sleep(300);
        assertNull(lights.lyrics);
        assertNull(lights.cover);
        // "lyrics and covers" on: both come for the playing song, the lyrics kept under the root
        Phone.choose(AppState.playerModule, "\u6b4c\u8bcd\u4e13\u8f91\u56fe");
        assertTrue(AppState.autoLrc && AppState.autoPic);
        Phone.waitFor("lyrics and cover", new Phone.Condition() {
            public boolean holds() {
                return lights.lyrics != null && lights.cover != null;
            }
        });
        // The fetch replaces the song's id with the matched one, and the lyrics file is named by
        // that id.
        assertEquals("1013", lights.songId);
        assertTrue(new File(Phone.root, "duomi/1013.lrc").isFile());

        // covers off: the lyrics come, the cover only once "covers" is on again
        autoDownload(true, false);
        final Song harbor = play("Blue Harbor");
        Phone.waitFor("the lyrics", new Phone.Condition() {
            public boolean holds() {
                return harbor.lyrics != null;
            }
        });
        assertNull(harbor.cover);
        // The cover's key is kept even with covers off, so turning covers on fetches it without
        // playing the song again.
        assertEquals("/cover/1010.png", harbor.coverKey);
        Phone.choose(AppState.playerModule, "\u4e0b\u8f7d\u4e13\u8f91\u56fe");
        Phone.waitFor("the cover", new Phone.Condition() {
            public boolean holds() {
                return harbor.cover != null;
            }
        });
    }

    /** The lyrics screen's menu (built by the left soft key, closed again) and one of its entries chosen. */
    private static void lyricsMenu(String entry) throws Exception {
        Phone.key(-6);
        Phone.key(-7);
        Phone.choose(screen, entry);
    }

    /** "搜索歌词": the form shown with the song's name, these words typed and OK chosen. */
    private static void searchByHand(String title) throws Exception {
        lyricsMenu("\u641c\u7d22\u6b4c\u8bcd");
        final LyricsSearchForm form = screen.searchForm;
        Phone.waitFor("the search form", new Phone.Condition() {
            public boolean holds() {
                return Display.getDisplay(AppState.displayCanvas.midlet).getCurrent() == form;
            }
        });
        assertEquals(AppState.playerModule.currentSong.title, form.songNameField.getString());
        form.songNameField.setString(title);
        form.singerField.setString("");
        // The form's commands and listener are reached by reflection, so OK is chosen the way the
        // form's own listener handles it.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        Vector all = (Vector) commands.invoke(form);
        for (int i = 0; i < all.size(); i++) {
            Command c = (Command) all.elementAt(i);
            // Only the first OK command is chosen, then the method returns.
            if (c.getCommandType() == Command.OK) {
                ((CommandListener) listener.invoke(form)).commandAction(c, form);
                return;
            }
        }
        fail("no OK command");
    }

    @Test
    public void searchLyricsByHandPickACandidateThenDeleteThem() throws Exception {
        autoDownload(true, true);
        final Song song = play("Mystery Tune");
        Phone.key(-3);
        assertTrue(screen.active);
        // nothing found
        searchByHand("Nothing Like It");
        Phone.waitForToast("\u672a\u627e\u5230\u6b4c\u8bcd");
        Phone.idle();
        assertNull(song.lyrics);

        // three titles hold "er": the user picks the second
        File lrc = new File(Phone.root, "duomi/1013.lrc");
        // Deleted first, so the file checked below can only have been written by the pick.
        lrc.delete();
        searchByHand("er");
        Phone.waitFor("the candidates", new Phone.Condition() {
            public boolean holds() {
                return ChoiceDialog.visible;
            }
        });
        // -2 moves to the second candidate and -5 picks it.
        Phone.key(-2);
        Phone.key(-5);
        Phone.waitForToast("\u6b4c\u8bcd\u5df2\u641c\u7d22");
        Phone.idle();
        assertNotNull(song.lyrics);
        // The pick replaces the song's id and title with the candidate's.
        assertEquals("1013", song.songId);
        assertEquals("Northern Lights", song.title);
        assertTrue(lrc.isFile());

        // delete them: asked first
        lyricsMenu("\u5220\u9664\u5f53\u524d\u6b4c\u8bcd");
        Phone.answer(true);
        Phone.waitForToast("\u6b4c\u8bcd\u5df2\u5220\u9664");
        assertNull(song.lyrics);
        assertFalse(lrc.exists());
        // With no lyrics left, choosing delete again asks nothing and only shows a message.
        lyricsMenu("\u5220\u9664\u5f53\u524d\u6b4c\u8bcd");
        Phone.waitForToast("\u65e0\u6b4c\u8bcd");
    }
}

package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** J7: local songs scanned and played, the player's keys, and what follows a song's end in each play mode. */
public class PlayerTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        new PlayerTest().quiet();
    }

    /** An MP3 of silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz) lasting the given seconds. */
    static void mp3(File file, double seconds) throws Exception {
        // 1152 samples per frame at 44100 Hz: 3 s gives round(114.8) = 115 frames, about 3.004 s
        // of audio.
        int frames = (int) Math.round(seconds * 44100 / 1152);
        // 144 * 128000 / 44100 = 417.96 bytes per frame; 115 frames give floor(48065.3) = 48065
        // bytes.
        byte[] out = new byte[(int) (frames * 144L * 128000 / 44100)];
        int pos = 0;
        for (int i = 0; i < frames; i++) {
            // Each frame takes the step between two floored running totals, so sizes are 417 or
            // 418 and add up to exactly out.length; pos never runs past the array.
            int size = (int) ((i + 1) * 144L * 128000 / 44100 - i * 144L * 128000 / 44100);
            // 0xFF 0xFB: frame sync, MPEG-1, Layer III, no CRC.
            out[pos] = (byte) 0xFF;
            out[pos + 1] = (byte) 0xFB;
            // 0x90 is bitrate index 128 kbit/s and 44.1 kHz; a 418-byte frame sets the padding bit
            // (0x02), a 417-byte one leaves it clear.
            out[pos + 2] = (byte) (0x90 | (size - 417) << 1);
            // Mono, original, no emphasis; the rest of each frame stays zero, which is the
            // silence.
            out[pos + 3] = (byte) 0xC4;
            pos += size;
        }
        file.getParentFile().mkdirs();
        FileOutputStream f = new FileOutputStream(file);
        f.write(out);
        f.close();
    }

    /**
     * Only presses down. The 50-press bound turns a row that is never reached into a failed assert
     * instead of an endless loop.
     */
    private static void select(ScrollList view, int index) {
        for (int i = 0; i < 50 && view.selectedIndex != index; i++) {
            Phone.key(-2);
        }
        assertEquals(index, view.selectedIndex);
    }

    /** Holds a key down (the screen repeats its action each frame) until the condition holds, then lets go. */
    private static void hold(int key, Phone.Condition until) throws Exception {
        // The key goes straight to the dispatcher, with no release, so the screen keeps repeating
        // the key's action until the condition holds.
        AppState.eventDispatcher.keyPressed(key);
        try {
            Phone.waitFor("the held key's effect", until);
        } finally {
            AppState.eventDispatcher.keyReleased(key);
        }
        // Waiting two frames past the release lets the screen see it before the caller checks
        // anything.
        final int frame = EventDispatcher.frameCount;
        Phone.waitFor("a frame", new Phone.Condition() {
            public boolean holds() {
                return EventDispatcher.frameCount > frame + 1;
            }
        });
    }

    /** On the list screen: the library's songs, the song's row selected and fired. */
    static void playRow(Song song) throws Exception {
        assertSame(AppState.playlistScreen, Phone.activeModule());
        // A songs view of some other list first goes back to the lists view.
        if (PlaylistScreen.currentView == PlaylistScreen.songsView && PlaylistScreen.currentPlaylist != SongLists.allMusic) {
            Phone.key(-7);
        }
        if (PlaylistScreen.currentView == PlaylistScreen.playlistsView) {
            // Row 1 of the lists view opens allMusic, which the assert below checks.
            select(PlaylistScreen.playlistsView, 1);
            Phone.key(-5);
        }
        assertSame(SongLists.allMusic, PlaylistScreen.currentPlaylist);
        // Rows in the songs view sit one past the song's index in allMusic.
        select(PlaylistScreen.songsView, SongLists.allMusic.indexOf(song) + 1);
        Phone.key(-5);
    }

    /** Waits for the scan to end with these titles in the library (its thread rebuilds the lists last). */
    static void scanned(final String a, final String b) throws Exception {
        // The refreshing field is private, so it is read by reflection.
        final java.lang.reflect.Field refreshing = PlaylistScreen.class.getDeclaredField("refreshing");
        refreshing.setAccessible(true);
        Phone.waitFor("the scan", new Phone.Condition() {
            public boolean holds() throws Exception {
                // A scan thread that is still alive means the lists may still change, even if both
                // titles already show.
                Object[] threads = Thread.getAllStackTraces().keySet().toArray();
                for (int i = 0; i < threads.length; i++) {
                    if (threads[i] instanceof PlayerQuickScanThread || threads[i] instanceof FullScanThread) {
                        return false;
                    }
                }
                return !refreshing.getBoolean(AppState.playlistScreen) && song(SongLists.allMusic, a) != null
                        && song(SongLists.allMusic, b) != null;
            }
        });
    }

    static Song song(SongList list, String title) {
        for (int i = 0; i < list.songs.length; i++) {
            if (list.songs[i].title.equals(title)) {
                return list.songs[i];
            }
        }
        return null;
    }

    /** Leaves no song playing (5 on the player pauses it), so that nothing moves on by itself. */
    @After
    public void quiet() throws Exception {
        final MusicPlayer player = AppState.playerModule;
        // Pausing waits until no switch or load is under way, so the playing flag checked next is
        // settled.
        Phone.waitFor("no song loading", new Phone.Condition() {
            public boolean holds() {
                return !player.switching && !player.loading;
            }
        });
        if (player.playing) {
            // The player screen is shown first so that key 5 reaches it.
            player.onShow();
            Phone.key('5');
        }
        Phone.waitFor("no song playing", new Phone.Condition() {
            public boolean holds() {
                return !player.playing;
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
    public void quickScanFromThePlayerMenuThenPlayPauseSeekAndVolume() throws Exception {
        mp3(new File(Phone.root, "Alpha.mp3"), 3);
        mp3(new File(Phone.root, "Beta.mp3"), 2);
        AppState.playerModule.onShow();
        // the volume keys before any player is made (as after the start): the level waits for the first player
        MusicPlayer.volumeControl = null;
        AppState.volume = 50;
        Phone.key('2');
        assertEquals(60, AppState.volume);
        // a tap on the bottom edge row of the menu selects no row past its last
        Phone.key(-6);
        java.lang.reflect.Field field = MusicPlayer.class.getDeclaredField("menu");
        field.setAccessible(true);
        ListMenu menu = (ListMenu) field.get(AppState.playerModule);
        // Pointer events go straight to the dispatcher; 27 pixels up from the bottom edge is the
        // menu's bottom row.
        AppState.eventDispatcher.pointerPressed(10, Images.screenHeight - 27);
        AppState.eventDispatcher.pointerReleased(10, Images.screenHeight - 27);
        // The tap may select nothing, but never an index past the items.
        assertTrue(menu.selected < menu.items.length);
        Phone.key(-7);
        Phone.choose(AppState.playerModule, "\u5feb\u901f\u626b\u63cf");
        scanned("Alpha", "Beta");
        final Song alpha = song(SongLists.allMusic, "Alpha");
        playRow(alpha);
        // Media time is in microseconds, so 100000 is 0.1 s of playback.
        Phone.waitFor("Alpha playing", new Phone.Condition() {
            public boolean holds() {
                return AppState.playerModule.currentSong == alpha && AppState.playerModule.playing
                        && MusicPlayer.player != null && MusicPlayer.player.getMediaTime() > 100000;
            }
        });
        assertFalse(AppState.playerModule.online);
        // 300 for the 3-second Alpha file.
        assertEquals(300, AppState.playerModule.duration);
        assertEquals(60, MusicPlayer.volumeControl.getLevel());

        // a tap on the progress bar seeks, and the song plays on from there
        AppState.eventDispatcher.pointerPressed(41, Images.screenHeight - 40);
        AppState.eventDispatcher.pointerReleased(41, Images.screenHeight - 40);
        Phone.waitFor("the song playing on after the seek", new Phone.Condition() {
            public boolean holds() {
                return AppState.playerModule.playing && MusicPlayer.player.getState() == Player.STARTED;
            }
        });

        // 5 pauses: the media time stands; 5 again goes on from there
        Phone.key('5');
        assertFalse(AppState.playerModule.playing);
        final long paused = MusicPlayer.player.getMediaTime();
        // 200 ms with no change in media time shows the player is really paused, not just flagged
        // as paused.
        Thread.sleep(200);
        assertEquals(paused, MusicPlayer.player.getMediaTime());
        Phone.key('5');
        Phone.waitFor("the time going on", new Phone.Condition() {
            public boolean holds() {
                return AppState.playerModule.playing && MusicPlayer.player.getMediaTime() > paused;
            }
        });

        // 2 and 8 (and up/down) set the volume in steps of ten
        int volume = AppState.volume == 100 ? 90 : AppState.volume;
        AppState.volume = volume;
        Phone.key('2');
        assertEquals(volume + 10, MusicPlayer.volumeControl.getLevel());
        // Two downs undo the +10 and take another 10 off: volume + 10 becomes volume - 10.
        Phone.key(-2);
        Phone.key(-2);
        assertEquals(volume - 10, MusicPlayer.volumeControl.getLevel());
        assertEquals(volume - 10, AppState.volume);

        // holding 4 rewinds (to the start at most), holding 6 past the end goes to the next song
        Phone.waitFor("a second played", new Phone.Condition() {
            public boolean holds() {
                return MusicPlayer.player.getMediaTime() > 1000000;
            }
        });
        hold('4', new Phone.Condition() {
            public boolean holds() {
                return AppState.playerModule.position == 0;
            }
        });
        // Below 0.5 s: the player has really gone back, not only the position shown.
        assertTrue(MusicPlayer.player.getMediaTime() < 500000);
        // The same mode the next test chooses for list repeat, so the end of Alpha leads to
        // another song rather than a stop.
        Phone.choose(AppState.playerModule, "\u5217\u8868\u5faa\u73af");
        hold('6', new Phone.Condition() {
            public boolean holds() {
                return AppState.playerModule.position == AppState.playerModule.duration;
            }
        });
        Phone.waitFor("the next song", new Phone.Condition() {
            public boolean holds() {
                return AppState.playerModule.currentSong != alpha && AppState.playerModule.playing;
            }
        });
    }

    /** Waits for this song to start on a player other than the one given. */
    private static Player next(final Song song, final Player before) throws Exception {
        // A new Player object tells a restart of the same song apart from the song still playing.
        Phone.waitFor(song.title + " starting", new Phone.Condition() {
            public boolean holds() {
                return AppState.playerModule.currentSong == song && MusicPlayer.player != null
                        && MusicPlayer.player != before && AppState.playerModule.playing;
            }
        });
        return MusicPlayer.player;
    }

    @Test
    public void atTheEndOfASongThePlayModeChoosesTheNext() throws Exception {
        SongList list = new SongList();
        list.listTitle = "modes";
        String[] names = {"One", "Two", "Three"};
        list.songs = new Song[3];
        for (int i = 0; i < 3; i++) {
            // 2-second files keep each wait for a song's end short.
            mp3(new File(Phone.root, "modes/" + names[i] + ".mp3"), 2);
            list.songs[i] = new Song();
            list.songs[i].setFilePath("file:///c/modes/" + names[i] + ".mp3");
        }
        final Song one = list.songs[0], two = list.songs[1], three = list.songs[2];
        AppState.playerModule.onShow();
        // The mode is set before the first track starts, so One's end follows the sequential rule.
        Phone.choose(AppState.playerModule, "\u987a\u5e8f\u64ad\u653e");
        MusicPlayer.setPlaylist(list);
        AppState.playerModule.playTrack(0);
        Player p = next(one, null);
        // sequential: the next one in the list
        p = next(two, p);
        // single repeat: the same song again
        Phone.choose(AppState.playerModule, "\u5355\u66f2\u5faa\u73af");
        // Single repeat: the same song on a fresh player.
        p = next(two, p);
        // list repeat: on, and from the last back to the first
        Phone.choose(AppState.playerModule, "\u5217\u8868\u5faa\u73af");
        p = next(three, p);
        // List repeat wraps from Three, the last song, back to One.
        p = next(one, p);
        // shuffle: another song of the list
        Phone.choose(AppState.playerModule, "\u968f\u673a\u64ad\u653e");
        final Player shuffled = p;
        Phone.waitFor("a shuffled song", new Phone.Condition() {
            public boolean holds() {
                return MusicPlayer.player != null && MusicPlayer.player != shuffled && AppState.playerModule.playing;
            }
        });
        // Shuffle from One lands on Two or Three, never on One again.
        assertTrue(AppState.playerModule.currentSong == two || AppState.playerModule.currentSong == three);
        // sequential stops after the last song
        Phone.choose(AppState.playerModule, "\u987a\u5e8f\u64ad\u653e");
        Phone.waitFor("the end of the list", new Phone.Condition() {
            public boolean holds() {
                // In sequential mode, the end of the last song leaves no player and nothing
                // playing.
                return AppState.playerModule.currentSong == three && MusicPlayer.player == null
                        && !AppState.playerModule.playing;
            }
        });
        // in single repeat the next-song key still moves on: from the last to the first
        Phone.waitFor("the player at rest", () -> !AppState.playerModule.switching && MusicPlayer.player == null);
        Phone.choose(AppState.playerModule, "\u5355\u66f2\u5faa\u73af");
        Phone.key('6');
        next(one, null);
        // The sequential mode is restored so later tests start from it.
        Phone.choose(AppState.playerModule, "\u987a\u5e8f\u64ad\u653e");
    }

    @Test
    public void aMissingFileSaysSoOrStreamsTheServersCopy() throws Exception {
        File ghost = new File(Phone.root, "Ghost.mp3");
        mp3(ghost, 2);
        File running = new File(Phone.root, "Running Home.mp3");
        mp3(running, 3);
        // This menu entry toggles the setting, so it is chosen only when the setting is off.
        if (!AppState.autoLrc) {
            Phone.choose(AppState.playerModule, "\u6b4c\u8bcd\u4e13\u8f91\u56fe");
        }
        AppState.playerModule.onShow();
        Phone.choose(AppState.playerModule, "\u5feb\u901f\u626b\u63cf");
        scanned("Ghost", "Running Home");
        final Song home = song(SongLists.allMusic, "Running Home");
        playRow(home);
        // the automatic lyric search gives the song its copy on the server
        Phone.waitFor("the lyrics", new Phone.Condition() {
            public boolean holds() {
                return home.lyrics != null;
            }
        });
        // The lyric search sets the alias to the server's copy; only that copy exists once the
        // files are deleted below.
        assertEquals("/media/1011.aac", home.alias);
        // Both files are deleted after the scan. Ghost has no server copy, so it gets the toast;
        // Running Home streams from its alias.
        assertTrue(ghost.delete() && running.delete());

        AppState.playlistScreen.onShow();
        playRow(song(SongLists.allMusic, "Ghost"));
        Phone.waitForToast("\u627e\u4e0d\u5230\u97f3\u4e50\u6587\u4ef6");

        AppState.playlistScreen.onShow();
        playRow(home);
        Phone.waitFor("the stream", new Phone.Condition() {
            public boolean holds() {
                return AppState.playerModule.online && AppState.playerModule.stream != null
                        && AppState.playerModule.stream.getPosition() > 0;
            }
        });
        assertTrue(home.liked);
        // Streaming replaces the file path with the server alias.
        assertEquals("/media/1011.aac", home.filePath);
        // Stops the stream so it does not run into the next class.
        AppState.playerModule.stopStreaming(true);
    }
}

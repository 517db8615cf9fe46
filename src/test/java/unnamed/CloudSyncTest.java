/*
 * JUnit tests of the list sync with the cloud, driven through the Phone helper. Lists are built on
 * the phone, uploaded with 同步到云端 and restored with 从云端还原, and the result dialog's text is checked
 * for its counts. A second test starts without an account and goes through the login screen that
 * the sync opens. The helpers open the playlist screen's popup menu, walk to an entry and its
 * sub-entry, confirm, and read the result dialog's lines by reflection.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class CloudSyncTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        // the start-up requests done: the program sends one request at a time
        Phone.waitFor("the homepage", () -> AppState.onlineListView.menu != null && !BaseCanvas.busy);
        Phone.settle();
    }

    /** J11: a user list and the favourites synced to the cloud, wiped on the phone and restored from it. */
    @Test
    public void listsSyncedToTheCloudAndRestored() throws Exception {
        // Sets the credentials directly and calls login(true) without the login form; the call
        // must return true.
        AccountScreen.loginName = "t6cloud";
        AccountScreen.loginPassword = "cloud123";
        assertTrue(AccountScreen.login(true));
        showLists();
        // Restoring first gives a known start in which the phone has no user lists.
        sync("从云端还原");
        assertEquals(0, SongLists.userLists.length);

        SongLists.addUserList("云端歌单");
        SongList list = SongLists.userLists[0];
        list.addSong(song("1001", "晚风里的信"));
        list.addSong(song("1010", "Blue Harbor"));
        SongLists.addFavorite(song("1003", "雨后的操场"));
        // The upload counts one list and three songs: the two in the list plus the favourite.
        String text = sync("同步到云端");
        assertTrue(text, text.indexOf("添加列表:1") >= 0 && text.indexOf("添加歌曲:3") >= 0);
        // The uploaded list gets a server id in place of -1.
        assertFalse(list.serverId.equals("-1"));

        text = sync("从云端还原");
        assertTrue(text, text.indexOf("添加列表:1") >= 0 && text.indexOf("添加歌曲:3") >= 0);
        // Restore builds new list objects instead of keeping the old ones, but with the same
        // title, songs and order.
        assertNotSame(list, SongLists.userLists[0]);
        assertEquals("云端歌单", SongLists.userLists[0].listTitle);
        assertEquals(2, SongLists.userLists[0].songs.length);
        assertEquals("Blue Harbor", SongLists.userLists[0].songs[1].title);
        assertEquals("1010", SongLists.userLists[0].songs[1].songId);
        assertEquals(1, SongLists.favorites.songs.length);
        assertEquals("雨后的操场", SongLists.favorites.songs[0].title);
        // The lists view has five rows besides the user lists, so one user list gives six rows.
        assertEquals(1, PlaylistScreen.playlistsView.items.size() - 5);

        // a song removed from the restored list: the next sync removes it on the server too
        PlaylistScreen.showPlaylist(SongLists.userLists[0]);
        // Row 2 of the shown list is removed. After a sync and a restore, one song is left.
        PlaylistScreen.songsView.selectedIndex = 2;
        new RemoveSongAction().run();
        PlaylistScreen.showPlaylists();
        text = sync("同步到云端");
        // The sync must report one song cleared.
        assertTrue(text, text.indexOf("清除歌曲:1") >= 0);
        sync("从云端还原");
        assertEquals(1, SongLists.userLists[0].songs.length);
    }

    /** J11 on a phone without an account (none saved): the sync opens the login screen first. */
    @Test
    public void syncWithoutAnAccountLogsInFirst() throws Exception {
        // An empty username means no saved account.
        AppState.username = "";
        showLists();
        Phone.key(-6);
        pick("同步列表", "同步到云端");
        Phone.answer(true);
        // the screen is shown, then its account row chosen
        Phone.waitFor("the login screen", () -> AppState.accountScreen.active && AppState.accountScreen.state == 0);
        Display display = Display.getDisplay(AppState.displayCanvas.midlet);
        // The current displayable is kept so the wait can tell the new login form from what was
        // shown before fire.
        Displayable before = display.getCurrent();
        Phone.key(-5);
        Phone.waitFor("the login form", () -> display.getCurrent() instanceof Form && display.getCurrent() != before);
        Form form = (Form) display.getCurrent();
        ((TextField) form.get(0)).setString("t6cloud2");
        ((TextField) form.get(1)).setString("cloud456");
        // Presses OK on the form through PlaylistTest's soft-key helper, which logs in.
        PlaylistTest.softKey(form, Command.OK);
        Phone.waitFor("back on the lists", () -> AppState.playlistScreen.active);
        // After the login the lists screen is back, and the sync itself then succeeds.
        assertEquals("t6cloud2", AppState.username);
        assertTrue(sync("同步到云端").indexOf("同步列表成功") >= 0);
    }

    /**
     * Makes a library song with an id, a title and a file path built from the id. The lists get
     * whatever addSongMerged returns.
     */
    private static Song song(String id, String title) {
        Song s = new Song();
        s.songId = id;
        s.title = title;
        s.filePath = "/media/" + id + ".aac";
        return SongLists.addSongMerged(s, true);
    }

    /**
     * Shows the playlist screen and closes an open popup menu. It presses the same key once more
     * when the current view is not the lists view.
     */
    private static void showLists() throws Exception {
        Phone.idle();
        AppState.playlistScreen.onShow();
        if (AppState.playlistScreen.popupMenu.visible) {
            Phone.key(-7);
        }
        if (PlaylistScreen.currentView != PlaylistScreen.playlistsView) {
            Phone.key(-7);
        }
    }

    /** Chooses the entry under "同步列表", confirms, and returns the result dialog's text (then closes it). */
    private static String sync(String entry) throws Exception {
        // Opens the popup menu, picks the entry, confirms, and waits for the dialog with the
        // success text. It returns the dialog's lines joined, then closes the dialog with the same
        // soft key and waits until it is gone.
        Phone.key(-6);
        pick("同步列表", entry);
        Phone.answer(true);
        Phone.waitFor("the sync result", () -> ConfirmDialog.visible && text().indexOf("同步列表成功") >= 0);
        String text = text();
        Phone.key(-6);
        Phone.waitFor("the dialog closed", () -> !ConfirmDialog.visible);
        return text;
    }

    private static void pick(String entry, String sub) {
        ListMenu menu = AppState.playlistScreen.popupMenu;
        while (!entry.equals(menu.items[menu.selected].text)) {
            Phone.key(-2);
        }
        Phone.key(-5);
        // i counts the presses, so children[i] is the child the selection has reached, counting
        // from the first.
        for (int i = 0; !sub.equals(menu.items[menu.selected].children[i].text); i++) {
            Phone.key(-2);
        }
        Phone.key(-5);
    }

    private static String text() throws Exception {
        Field lines = ConfirmDialog.class.getDeclaredField("lines");
        lines.setAccessible(true);
        String[] all = (String[]) lines.get(null);
        StringBuffer sb = new StringBuffer();
        // Lines are joined with no separator, and a null array gives an empty string.
        for (int i = 0; all != null && i < all.length; i++) {
            sb.append(all[i]);
        }
        return sb.toString();
    }
}

/*
 * Drives the playlist screens the way a user would, through key codes, soft-key commands and popup
 * menus, then checks the static song lists in SongLists and the toasts shown. The tests cover
 * creating, renaming, clearing and deleting user lists, refused names, adding songs from the
 * online and search popups, the add-to dialog, favourites, a removal above the playing song, and
 * deletion while logged in. The helpers share one path: showLists puts the lists view in front,
 * select moves its selection, menu opens the left soft key popup, pick walks to an entry by its
 * index, and name fills the name box and fires OK through softKey. User lists persist between
 * tests, so row numbers and counts are always worked out from the current length of
 * SongLists.userLists.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlaylistTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        // the start-up requests done: the program sends one request at a time
        Phone.waitFor("the homepage", () -> AppState.onlineListView.menu != null && !BaseCanvas.busy);
        // Settling after the homepage has loaded means each test starts quiet and on a known
        // screen.
        Phone.settle();
    }

    /** J10: a new list (a forbidden character refused), renamed, cleared and deleted from the lists view menu. */
    @Test
    public void createRenameClearAndDeleteAList() throws Exception {
        showLists();
        // Other tests leave lists behind, so the count is taken here and every check below is
        // relative to it.
        int before = SongLists.userLists.length;
        menu("新建列表", null);
        name("摇滚/金曲");
        assertEquals(before, SongLists.userLists.length);
        assertTrue(Phone.toast().indexOf("字符格式不正确") >= 0);
        name("摇滚金曲");
        assertEquals(before + 1, SongLists.userLists.length);
        SongList list = SongLists.userLists[before];
        assertEquals("摇滚金曲", list.listTitle);
        // The view has five fixed rows before the user lists, so user list i sits at row 5 + i;
        // with two lists already present, the new one is index 2 and row 7, and the view holds 6 +
        // 2 rows.
        assertEquals(6 + before, PlaylistScreen.playlistsView.items.size());

        select(PlaylistScreen.playlistsView, 5 + before);
        menu("重命名", null);
        // The rename box must open filled with the list's current name.
        assertEquals("摇滚金曲", screen().listNameForm.textBox.getString());
        name("老歌");
        assertEquals("老歌", list.listTitle);

        list.addSong(anySong());
        menu("清空列表", null);
        Phone.answer(true);
        // Clearing runs on its own thread, so the song count is read only after that thread has
        // ended.
        Phone.waitForThreads(ClearListThread.class);
        assertEquals(0, list.songs.length);

        menu("删除列表", null);
        Phone.answer(true);
        // The deletion is polled for instead of checked at once.
        Phone.waitFor("the list deleted", () -> SongLists.userLists.length == before);
    }

    /**
     * J10: songs from the online list popup and the search page popup (each: play queue, a user list,
     * favourites); one edited and one removed in the list's songs view; all there after a new start.
     */
    @Test
    public void songsAddedFromThePopupsEditedRemovedAndKeptOverANewStart() throws Exception {
        SongLists.addUserList("T6歌单");
        SongList list = SongLists.userLists[SongLists.userLists.length - 1];
        // Neither title may be queued beforehand, or the later waits would pass without the popups
        // having added anything.
        assertFalse(inList(SongLists.playQueue, "再见青春") || inList(SongLists.playQueue, "月光咖啡馆"));

        OnlineListView online = AppState.onlineListView;
        online.onShow();
        Phone.waitFor("the homepage", () -> online.menu != null && !BaseCanvas.busy);
        // At most five presses close any open popup or browser, so a stuck screen fails the wait
        // instead of looping forever.
        for (int i = 0; i < 5 && (online.songMenu.visible || online.topMenu.visible || online.browser.visible); i++) {
            Phone.key(-7);
        }
        while (!online.listId.equals("homepage")) {
            Phone.key(-7);
            Phone.idle();
        }
        openRow(online, "分类");
        openRow(online, "华语金曲");
        selectRow(online.menu, "再见青春");
        Phone.key(-5);
        // Each add takes two picks: the add entry, then the target list's title picked separately.
        pick(online.songMenu, "添加到列表", null);
        pick(online.songMenu, SongLists.playQueue.listTitle, null);
        Phone.waitFor("the song queued", () -> inList(SongLists.playQueue, "再见青春"));
        // The popup closes after each add, so the fire key reopens it on the same row for the next
        // target.
        Phone.key(-5);
        pick(online.songMenu, "添加到列表", null);
        pick(online.songMenu, "T6歌单", null);
        Phone.waitFor("the song in the list", () -> list.songs.length == 1);
        Phone.key(-5);
        pick(online.songMenu, "收藏歌曲", null);
        Phone.waitFor("the song in the favourites", () -> inList(SongLists.favorites, "再见青春"));

        SearchPage search = AppState.searchPage;
        search.onShow();
        for (int i = 0; i < 5 && (search.popupMenu.visible || search.browser.visible); i++) {
            Phone.key(-7);
        }
        Phone.key(-7);
        search.onShow();
        // With the input cleared, the next line can only pass if the fire key created a fresh one.
        search.textInput = null;
        Phone.key(-5);
        search.textInput.textBox.setString("苏晴");
        ScrollList shown = search.results;
        softKey(search.textInput.textBox, Command.OK);
        // The old results object is kept so the wait sees a new one in its place.
        Phone.waitFor("the results", () -> search.results != shown && !BaseCanvas.busy);
        selectRow(search.results, "月光咖啡馆");
        Phone.key(-5);
        pick(search.popupMenu, "添加到列表", null);
        pick(search.popupMenu, SongLists.playQueue.listTitle, null);
        Phone.waitFor("the found song queued", () -> inList(SongLists.playQueue, "月光咖啡馆"));
        Phone.key(-5);
        pick(search.popupMenu, "添加到列表", null);
        pick(search.popupMenu, "T6歌单", null);
        Phone.waitFor("the found song in the list", () -> list.songs.length == 2);
        Phone.key(-5);
        pick(search.popupMenu, "收藏歌曲", null);
        Phone.waitFor("the found song in the favourites", () -> inList(SongLists.favorites, "月光咖啡馆"));
        // The found song was the second added to the list, and its id comes from the server's
        // search results.
        Song found = list.songs[1];
        assertEquals("1007", found.songId);

        showLists();
        // The last user list is at row 4 + length, because rows start five below the fixed ones.
        select(PlaylistScreen.playlistsView, 4 + SongLists.userLists.length);
        Phone.key(-5);
        assertSame(list, PlaylistScreen.currentPlaylist);
        // Song rows are one below their list index: row 2 is songs[1], the found song, and row 1
        // is songs[0].
        select(PlaylistScreen.songsView, 2);
        menu("歌曲操作", "修改歌曲属性");
        SongPropertiesForm form = screen().propertiesForm;
        assertEquals("月光咖啡馆", form.songField.getString());
        form.songField.setString("月光咖啡馆(现场)");
        form.artistField.setString("苏晴乐队");
        softKey(form, Command.OK);
        assertEquals("月光咖啡馆(现场)", found.title);
        select(PlaylistScreen.songsView, 1);
        menu("歌曲操作", "移出列表");
        assertEquals(1, list.songs.length);

        // Closing and reloading the list file stands for a new start; the list must come back
        // last, with only the edited song.
        SongLists.closeListFile();
        SongLists.loadSongs();
        SongList again = SongLists.userLists[SongLists.userLists.length - 1];
        assertEquals("T6歌单", again.listTitle);
        assertEquals(1, again.songs.length);
        assertEquals("月光咖啡馆(现场)", again.songs[0].title);
        assertEquals("苏晴乐队", again.songs[0].artist);
        assertTrue(inList(SongLists.favorites, "再见青春"));
        assertTrue(inList(SongLists.playQueue, "再见青春"));
    }

    /** J10 names refused: empty, a default list's name, a list that exists, a forbidden character on rename. */
    @Test
    public void listNamesRefused() throws Exception {
        showLists();
        SongLists.addUserList("T6已有");
        PlaylistScreen.rebuildPlaylistView();
        int lists = SongLists.userLists.length;
        // Each pair holds a name typed and the text its toast must contain; a lone space counts as
        // empty.
        String[][] refused = {{" ", "列表名不能为空"}, {"我的最爱", "不能使用默认列表名"}, {"T6已有", "自定义列表已存在"}};
        for (int i = 0; i < refused.length; i++) {
            menu("新建列表", null);
            name(refused[i][0]);
            // The toast is passed as the failure message so a wrong refusal shows what was said.
            assertTrue(Phone.toast(), Phone.toast().indexOf(refused[i][1]) >= 0);
            assertEquals(lists, SongLists.userLists.length);
        }
        // The existing list was added last, at index lists - 1, so its row is 4 + lists.
        select(PlaylistScreen.playlistsView, 4 + lists);
        menu("重命名", null);
        name("T6*新");
        assertTrue(Phone.toast().indexOf("字符格式不正确") >= 0);
        assertEquals("T6已有", SongLists.userLists[lists - 1].listTitle);
    }

    /**
     * J10 songs view: "添加到" picks a user list in the choice dialog, "收藏歌曲" twice keeps one copy, and
     * clearing a list that is already empty only says so.
     */
    @Test
    public void songsViewAddToListAndFavourite() throws Exception {
        SongLists.addUserList("T6甲");
        SongLists.addUserList("T6乙");
        int lists = SongLists.userLists.length;
        SongList target = SongLists.userLists[lists - 1];
        Song song = new Song();
        song.title = "T6的歌";
        song.songId = "1012";
        // The song is merged into the library and then added to the second-to-last list.
        SongLists.userLists[lists - 2].addSong(SongLists.addSongMerged(song, true));
        PlaylistScreen.rebuildPlaylistView();
        showLists();
        // Row 3 + lists is userLists[lists - 2], the list holding the song; with lists = 4 that is
        // row 7.
        select(PlaylistScreen.playlistsView, 3 + lists);
        Phone.key(-5);
        select(PlaylistScreen.songsView, 1);
        menu("歌曲操作", "添加到");
        Phone.waitFor("the choice of lists", () -> ChoiceDialog.visible);
        // The target is the last user list, reached with lists - 1 down presses from the dialog's
        // starting row.
        for (int i = 0; i < lists - 1; i++) {
            Phone.key(-2);
        }
        Phone.key(-5);
        Phone.waitFor("the song in the chosen list", () -> target.songs.length == 1);
        assertEquals("T6的歌", target.songs[0].title);

        int favourites = SongLists.favorites.songs.length;
        menu("歌曲操作", "收藏歌曲");
        assertTrue(Phone.toast().indexOf("已加入我的最爱") >= 0);
        menu("歌曲操作", "收藏歌曲");
        assertTrue(Phone.toast().indexOf("歌曲已存在") >= 0);
        // The second favourite is refused, so the count rises by one only.
        assertEquals(favourites + 1, SongLists.favorites.songs.length);

        Phone.key(-7);
        SongLists.addUserList("T6空");
        PlaylistScreen.rebuildPlaylistView();
        // One more list exists now, so the last one's row is 4 + (lists + 1).
        select(PlaylistScreen.playlistsView, 5 + lists);
        menu("清空列表", null);
        Phone.waitForToast("列表已清空");
        // An empty list is not confirmed: only the toast appears and no dialog opens.
        assertFalse(ConfirmDialog.visible);
    }

    /** J10: a song removed above the playing one, not next to it: the player keeps its place in the list. */
    @Test
    public void aSongRemovedAboveThePlayingOne() throws Exception {
        SongLists.addUserList("T6播放");
        SongList list = SongLists.userLists[SongLists.userLists.length - 1];
        for (int i = 0; i < 4; i++) {
            // Twenty-second files keep the playing song from ending and moving on during the test.
            PlayerTest.mp3(new File(Phone.root, "t6/p" + i + ".mp3"), 20);
            Song s = new Song();
            s.setFilePath("file:///c/t6/p" + i + ".mp3");
            list.addSong(SongLists.addSongMerged(s, true));
        }
        PlaylistScreen.rebuildPlaylistView();
        showLists();
        select(PlaylistScreen.playlistsView, 4 + SongLists.userLists.length);
        Phone.key(-5);
        // Row 4 is songs[3], the last of the four.
        select(PlaylistScreen.songsView, 4);
        Phone.key(-5);
        MusicPlayer player = AppState.playerModule;
        Phone.waitFor("the last song", () -> player.playing && !player.loading && player.currentSong == list.songs[3]);
        AppState.playlistScreen.onShow();
        select(PlaylistScreen.songsView, 1);
        menu("歌曲操作", "移出列表");
        // Removing songs[0] shifts the playing song from index 3 to 2, and the player's index must
        // follow it.
        assertEquals(2, list.indexOf(player.currentSong));
        assertEquals(2, MusicPlayer.playIndex);
        // Pausing afterwards keeps the player from moving on during later tests.
        new PlayerTest().quiet();
    }

    /** J10 with an account: a list deleted leaves no record of it in the account's store. */
    @Test
    public void aListDeletedWithAnAccount() throws Exception {
        AccountScreen.loginName = "t6lists";
        AccountScreen.loginPassword = "lists123";
        assertTrue(AccountScreen.login(true));
        try {
            showLists();
            SongLists.addUserList("T6删除");
            PlaylistScreen.rebuildPlaylistView();
            select(PlaylistScreen.playlistsView, 4 + SongLists.userLists.length);
            menu("删除列表", null);
            Phone.answer(true);
            Phone.waitForThreads(DeleteListThread.class);
            // The account's records are keyed under its uid; a deleted list must leave no record
            // under its name.
            KeyedRecordStore store = new KeyedRecordStore(AppState.uid);
            assertNull(store.readRecord("songlist_T6删除"));
            store.close();
        } finally {
            // The name is cleared even on failure so later tests run logged out.
            AppState.username = "";
        }
    }

    // ---- helpers ----

    private static PlaylistScreen screen() {
        return AppState.playlistScreen;
    }

    /**
     * Opens the screen, closes a popup if one is open, and steps back once from a songs view; the
     * assert catches any other state.
     */
    private static void showLists() {
        AppState.playlistScreen.onShow();
        if (screen().popupMenu.visible) {
            Phone.key(-7);
        }
        if (PlaylistScreen.currentView != PlaylistScreen.playlistsView) {
            Phone.key(-7);
        }
        assertSame(PlaylistScreen.playlistsView, PlaylistScreen.currentView);
    }

    /**
     * The song is merged into the library so it can join a user list.
     */
    private static Song anySong() {
        Song s = new Song();
        s.title = "t";
        return SongLists.addSongMerged(s, true);
    }

    private static boolean inList(SongList list, String title) {
        for (int i = 0; i < list.songs.length; i++) {
            if (list.songs[i].title.equals(title)) {
                return true;
            }
        }
        return false;
    }

    /** Selects the row with this title and opens it with the fire key; waits for the folder to load. */
    private static void openRow(OnlineListView online, String title) throws Exception {
        // The old menu is kept so the wait detects the folder's new one.
        ScrollList before = online.menu;
        selectRow(before, title);
        Phone.key(-5);
        Phone.waitFor(title, () -> online.menu != before && !BaseCanvas.busy);
    }

    private static void selectRow(ScrollList view, String title) {
        for (int i = 0; i < view.items.size(); i++) {
            if (title.equals(((BaseItem) view.items.elementAt(i)).title)) {
                select(view, i);
                return;
            }
        }
        // A missing title fails the test at once instead of firing on the wrong row.
        throw new AssertionError("no row " + title);
    }

    /** Moves the selection of a list view with the down/up keys. */
    private static void select(ScrollList view, int row) {
        // Each direction is capped at 50 presses; a row out of reach fails the assert below.
        for (int i = 0; i < 50 && view.selectedIndex < row; i++) {
            Phone.key(-2);
        }
        for (int i = 0; i < 50 && view.selectedIndex > row; i++) {
            Phone.key(-1);
        }
        assertEquals(row, view.selectedIndex);
    }

    /** Left soft key, then the entry (and its sub-entry) chosen with the keys. */
    private static void menu(String entry, String sub) throws Exception {
        Phone.key(-6);
        pick(screen().popupMenu, entry, sub);
    }

    /**
     * The number of down presses equals the entry's index, so this relies on the menu opening with
     * its first entry selected; a sub-entry is reached the same way inside the chosen entry's
     * children.
     */
    private static void pick(ListMenu m, String entry, String sub) throws Exception {
        assertTrue(m.visible);
        int i = indexOf(m.items, entry);
        for (int k = 0; k < i; k++) {
            Phone.key(-2);
        }
        Phone.key(-5);
        if (sub != null) {
            int j = indexOf(m.items[i].children, sub);
            for (int k = 0; k < j; k++) {
                Phone.key(-2);
            }
            Phone.key(-5);
        }
    }

    private static int indexOf(MenuItem[] items, String text) {
        // A null item array falls through to the same failure as a missing entry.
        for (int i = 0; items != null && i < items.length; i++) {
            if (text.equals(items[i].text)) {
                return i;
            }
        }
        throw new AssertionError("no menu entry " + text);
    }

    /** Types a name into the list-name box and presses its OK soft key. */
    private static void name(String text) throws Exception {
        TextBox box = screen().listNameForm.textBox;
        box.setString(text);
        softKey(box, Command.OK);
    }

    /** Fires the command of this type on a form, as the phone does when its soft key is pressed. */
    static void softKey(Displayable d, int type) throws Exception {
        // The Displayable's command list and listener are private, so both are reached by
        // reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        Vector all = (Vector) commands.invoke(d);
        // The first command of the wanted type is fired, as its soft key would; with none, the
        // test fails.
        for (int i = 0; i < all.size(); i++) {
            Command c = (Command) all.elementAt(i);
            if (c.getCommandType() == type) {
                ((CommandListener) listener.invoke(d)).commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("no command of type " + type);
    }
}

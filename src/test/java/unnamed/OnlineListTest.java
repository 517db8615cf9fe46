package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** J4: the online homepage (tab 3), its folders, paging, refresh and the list icons. */
public class OnlineListTest {
    /**
     * Shared by every test here and set once, because Phone.start starts the MIDlet only once per
     * JVM and its screens live on between tests.
     */
    private static OnlineListView view;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        view = AppState.onlineListView;
    }

    /** Tab 3 on its homepage, as after the start: back through the lists until the homepage shows. */
    private static void homepage() throws Exception {
        // Waits for a first list with more than one row before sending keys, so the keys never
        // land on a menu that is still loading.
        Phone.waitFor("the first list", new Phone.Condition() {
            public boolean holds() {
                return view.menu != null && view.menu.items.size() > 1;
            }
        });
        Phone.idle();
        // onShow brings tab 3 to the front whatever screen was shown. The loop then presses the
        // right soft key (-7) at most five times, one list level each, until the homepage shows.
        view.onShow();
        for (int i = 0; i < 5 && !view.listId.equals("homepage"); i++) {
            Phone.key(-7);
            Phone.idle();
        }
        assertEquals("homepage", view.listId);
        assertTrue(view.active);
    }

    private static String row(int i) {
        return ((BaseItem) view.menu.items.elementAt(i)).title.trim();
    }

    /** Waits for the list to show this many rows, the first titled first (null: any). */
    private static void waitForRows(final int rows, final String first) throws Exception {
        Phone.waitFor(rows + " rows", new Phone.Condition() {
            public boolean holds() {
                // The overlay must be gone as well as the row count matching, so the list that was
                // asked for is the one in place. A null first skips the title check.
                return !BaseCanvas.busy && view.menu != null && view.menu.items.size() == rows
                        && (first == null || row(0).equals(first));
            }
        });
    }

    /** Moves the selection with the down key to the row with this title and fires it. */
    private static void open(String title) throws Exception {
        // Bounded by the row count, so a title that is not there ends in the assertion below
        // instead of a loop that never ends.
        for (int i = 0; i < view.menu.items.size() && !row(view.menu.selectedIndex).equals(title); i++) {
            Phone.key(-2);
        }
        assertEquals(title, row(view.menu.selectedIndex));
        Phone.key(-5);
    }

    /** Opens the menu with the left soft key, moves down to the entry and fires it. */
    private static void menu(String text) throws Exception {
        Phone.key(-6);
        assertTrue(view.topMenu.visible);
        // Bounded by the entry count, so a missing entry fails the assertion instead of cycling.
        for (int i = 0; i < view.topMenu.items.length && !view.topMenu.items[view.topMenu.selected].text.equals(text); i++) {
            Phone.key(-2);
        }
        assertEquals(text, view.topMenu.items[view.topMenu.selected].text);
        Phone.key(-5);
        assertFalse(view.topMenu.visible);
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
    public void openAFolderPageWithTheKeysAndGoBack() throws Exception {
        homepage();
        // five folders, then two songs
        assertEquals(7, view.menu.items.size());
        assertTrue(view.menu.items.elementAt(0) instanceof FolderItem);
        assertEquals("热门榜", row(0));
        assertTrue(view.menu.items.elementAt(5) instanceof OnlineSongItem);

        open("全部歌曲");
        // ten of the fourteen songs, the next-page row and the page marker
        waitForRows(12, null);
        assertEquals("all", view.listId);
        assertEquals("下一页(9)", row(10));
        assertEquals("[第1页/共2页]", row(11));

        // a next page the music server does not answer: the list stays on its first page
        String url = Phone.musicUrl(null);
        try {
            Phone.key('9');
            // Waits for the paging thread to end so the checks below see its result, not the state
            // before it ran.
            Phone.waitForThreads(ListNextPageThread.class);
        } finally {
            Phone.musicUrl(url);
        }
        assertEquals(0, view.offset);
        assertEquals("all", view.listId);

        Phone.key('9');
        // 6 rows on page 2: the 4 remaining songs, the previous-page row and the page marker. The
        // offset is the index of the first song shown, here 10.
        waitForRows(6, null);
        assertEquals(10, view.offset);
        assertEquals("上一页(3)", row(4));
        assertEquals("[第2页/共2页]", row(5));

        Phone.key('3');
        waitForRows(12, null);
        assertEquals(0, view.offset);

        Phone.key(-7);
        waitForRows(7, "热门榜");
        assertEquals("homepage", view.listId);
    }

    @Test
    public void pageWithTheMenuAndThePagerRowsThenRefresh() throws Exception {
        homepage();
        open("全部歌曲");
        waitForRows(12, null);

        menu("下一页(9)");
        waitForRows(6, null);
        assertEquals(10, view.offset);

        menu("上一页(3)");
        waitForRows(12, null);
        assertEquals(0, view.offset);

        // the pager rows fire the same paging
        open("下一页(9)");
        waitForRows(6, null);
        open("上一页(3)");
        waitForRows(12, null);

        // refresh builds the shown list again from a fresh answer
        final ScrollList shown = view.menu;
        menu("刷新列表");
        Phone.waitFor("the list built again", new Phone.Condition() {
            public boolean holds() {
                return !BaseCanvas.busy && view.menu != shown && view.menu.items.size() == 12;
            }
        });
        assertEquals("all", view.listId);
        assertEquals(0, view.offset);
    }

    @Test
    public void nestedFoldersGoBackOneLevelAtATimeThenToThePlayer() throws Exception {
        homepage();
        open("分类");
        waitForRows(2, "华语金曲");
        assertEquals("cat", view.listId);
        // "打开" in the menu opens the selected folder as the select key does
        Phone.key(-2);
        menu("打开");
        waitForRows(6, "Paper Moon Parade");
        assertEquals("en", view.listId);

        Phone.key(-7);
        waitForRows(2, "华语金曲");
        assertEquals("cat", view.listId);
        Phone.key(-7);
        waitForRows(7, "热门榜");
        // on the homepage the right soft key shows the player
        Phone.key(-7);
        assertTrue(((BaseCanvas) AppState.playerModule).active);
        assertFalse(view.active);
    }

    /** Waits for the five folder icons of the shown list (its icon loader is done with their files). */
    private static void folderIcons() throws Exception {
        Phone.waitFor("the folder icons", new Phone.Condition() {
            public boolean holds() {
                // Only rows 0 to 4 are folders. The two song rows are not waited on.
                for (int i = 0; i < 5; i++) {
                    if (((BaseItem) view.menu.items.elementAt(i)).icon == null) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    @Test
    public void folderIconsAreFetchedAndCached() throws Exception {
        homepage();
        folderIcons();
        // A fetched icon replaces the built-in default icon01Image.
        assertTrue(((BaseItem) view.menu.items.elementAt(0)).icon != Images.icon01Image);
        assertTrue(new File(Phone.root, "duomi/hot.png").isFile());
    }

    /** Refreshes the homepage and waits for the first row's icon. */
    private static Object refreshedIcon() throws Exception {
        final ScrollList shown = view.menu;
        menu("刷新列表");
        Phone.waitFor("the homepage icon", new Phone.Condition() {
            public boolean holds() {
                return !BaseCanvas.busy && view.menu != shown && view.menu.items.size() == 7
                        && ((BaseItem) view.menu.items.elementAt(0)).icon != null;
            }
        });
        return ((BaseItem) view.menu.items.elementAt(0)).icon;
    }

    @Test
    public void aDamagedCachedIconShowsTheDefaultAndIsFetchedAgain() throws Exception {
        homepage();
        // the shown list's icon loader read its files first: it would find the damage before the refresh does
        folderIcons();
        // Overwrites the cached icon with bytes that are not an image (13 of them).
        File cached = new File(Phone.root, "duomi/hot.png");
        cached.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cached);
        out.write("not a picture".getBytes("UTF-8"));
        out.close();
        // A damaged cache file gives the default icon and is deleted, so the next refresh has to
        // fetch it again.
        assertSame(Images.icon01Image, refreshedIcon());
        assertFalse(cached.exists());

        assertNotSame(Images.icon01Image, refreshedIcon());
        // More than 20 bytes shows a real download replaced the 13 damaged ones.
        assertTrue(cached.length() > 20);
    }
}

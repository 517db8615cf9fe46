package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** J5: search (tab 4) by typed words and by hot keyword. */
public class SearchTest {
    private static SearchPage page;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        page = AppState.searchPage;
    }

    private static boolean searchMode() throws Exception {
        Field f = SearchPage.class.getDeclaredField("searchMode");
        f.setAccessible(true);
        return f.getBoolean(page);
    }

    /** Tab 4 with the search form shown and the input line focused, reached with the keys. */
    private static void searchForm() throws Exception {
        // the start's homepage request first: the program sends one request at a time
        Phone.waitFor("the homepage", new Phone.Condition() {
            public boolean holds() {
                return AppState.onlineListView.menu != null;
            }
        });
        Phone.idle();
        page.onShow();
        // a menu, popup or WAP page left open: the right soft key closes it
        Field menu = SearchPage.class.getDeclaredField("menu");
        menu.setAccessible(true);
        // At most three presses, so an overlay that will not close fails the assertions below
        // instead of looping.
        for (int i = 0; i < 3 && (page.browser.visible || page.popupMenu.visible || ((ListMenu) menu.get(page)).visible); i++) {
            Phone.key(-7);
        }
        // Outside the search form, the right soft key brings the form back.
        if (!searchMode()) {
            Phone.key(-7);
        }
        // Up until the input line (row -1) has the focus; bounded like the loop above.
        for (int i = 0; i < 20 && page.focusRow != -1; i++) {
            Phone.key(-1);
        }
        assertTrue(searchMode());
        assertEquals(-1, page.focusRow);
    }

    /** Select on the input line opens the text box; the words are typed and OK chosen in it. */
    private static void type(String words) throws Exception {
        Phone.key(-5);
        final TextBox box = page.textInput.textBox;
        Phone.waitFor("the text box", new Phone.Condition() {
            public boolean holds() {
                return current() == box;
            }
        });
        box.setString(words);
        // The text box's commands and listener are read through the non-public methods of
        // Displayable, and OK is sent to the listener as a press on it would be.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        Vector all = (Vector) commands.invoke(box);
        for (int i = 0; i < all.size(); i++) {
            Command c = (Command) all.elementAt(i);
            if (c.getCommandType() == Command.OK) {
                ((CommandListener) listener.invoke(box)).commandAction(c, box);
                // Only the first OK is sent, so the words are submitted once.
                return;
            }
        }
        fail("no OK command on the text box");
    }

    private static Displayable current() {
        return Display.getDisplay(AppState.displayCanvas.midlet).getCurrent();
    }

    private static void canvasShown() throws Exception {
        Phone.waitFor("the phone's canvas", new Phone.Condition() {
            public boolean holds() {
                return current() == AppState.displayCanvas;
            }
        });
    }

    /** Waits for the new result list, filled (the search thread adds the rows after showing the list). */
    private static void waitForResults(final ScrollList before) throws Exception {
        Phone.waitFor("the results", new Phone.Condition() {
            public boolean holds() throws Exception {
                // The result list object is replaced before the search thread fills it, so the
                // thread must also be gone.
                return !BaseCanvas.busy && page.results != before && page.results != null && !searchMode()
                        && !searchRunning();
            }
        });
    }

    private static String row(int i) {
        return ((BaseItem) page.results.items.elementAt(i)).title;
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
    public void typedWordsShowTheMatchingSongs() throws Exception {
        // The homepage request of the start must be answered first: the program sends one request
        // at a time, so a search sent earlier would wait behind it.
        searchForm();
        ScrollList before = page.results;
        type("Nova Lane");
        waitForResults(before);
        assertEquals("Nova Lane", page.query);
        // The typed words match exactly these two songs, in this order.
        assertEquals(2, page.results.items.size());
        assertEquals("Paper Moon Parade", row(0));
        assertEquals("Running Home", row(1));
        canvasShown();

        // the right soft key goes back to the search form
        Phone.key(-7);
        assertTrue(searchMode());
    }

    @Test
    public void anEmptyQueryOrForbiddenCharactersAreRefused() throws Exception {
        searchForm();
        ScrollList before = page.results;
        String query = page.query;

        type("a/b");
        // A "/" is refused with this toast before any search starts, and the last query stays.
        Phone.waitForToast("字符格式不正确");
        assertEquals(query, page.query);

        // An empty line is taken as the query but starts nothing, so the form and the old result
        // list stay.
        type("");
        assertEquals("", page.query);
        // nothing was started: no search thread, the form and the old results stay
        assertFalse(searchRunning());
        assertTrue(searchMode());
        assertSame(before, page.results);
        canvasShown();
    }

    private static boolean searchRunning() {
        // Ten spare slots: activeCount() is only an estimate, and enumerate() drops any thread
        // that does not fit, which could hide a running search.
        Thread[] threads = new Thread[Thread.activeCount() + 10];
        int n = Thread.enumerate(threads);
        for (int i = 0; i < n; i++) {
            if (threads[i] instanceof QuerySearchThread || threads[i] instanceof HotWordSearchThread) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aHotKeywordFromTheSavedRecordSearchesIt() throws Exception {
        searchForm();
        // An empty hot-word list means no answer has brought them yet, so one search fills them
        // first.
        if (page.hotWords.length == 0) {
            // the hot words come with the first answer and are kept in the keywords record
            ScrollList before = page.results;
            type("纸飞机");
            waitForResults(before);
            Phone.key(-7);
        }
        assertTrue(page.hotWords.length > 0);

        // Down from the input line puts the focus on the first hot word, row 0 and column 0.
        Phone.key(-2);
        assertEquals(0, page.focusRow);
        assertEquals(0, page.focusCol);
        String word = page.hotWords[0][0];
        ScrollList before = page.results;
        Phone.key(-5);
        waitForResults(before);
        // The query is the hot word without its first character.
        assertEquals(word.substring(1), page.query);
        assertTrue(page.results.items.size() > 0);
        String first = row(0) + " " + ((OnlineSongItem) page.results.items.elementAt(0)).singer;
        // The word may be in the title or the singer, so both are searched together.
        assertTrue(first, first.indexOf(word.substring(1)) >= 0);
        Phone.key(-7);
    }

    /**
     * Twelve songs at ten to a page: page 1 holds ten songs, the next-page row and the page
     * marker; page 2 holds the last two, the previous-page row and the marker, at offset 10.
     */
    private static final String PAGE1 = "晚风里的信|雨后的操场|南方的海|山间小路|月光咖啡馆|再见青春|Paper Moon Parade"
            + "|Blue Harbor|Running Home|Coffee & Rain|下一页(9)|[第1页/共2页]";
    private static final String PAGE2 = "Northern Lights|Summer 1999|上一页(3)|[第2页/共2页]";

    /** Waits for a new result list that is complete (its last row, the page marker, is there) and returns its rows. */
    private static String page(final ScrollList before) throws Exception {
        Phone.waitFor("a new page", new Phone.Condition() {
            public boolean holds() {
                ScrollList r = page.results;
                // The page marker is the last row added, so once it is there the list is complete.
                return !BaseCanvas.busy && r != before && r != null && r.items.size() > 0
                        && ((BaseItem) r.items.lastElement()).title.startsWith("[第");
            }
        });
        StringBuffer rows = new StringBuffer();
        for (int i = 0; i < page.results.items.size(); i++) {
            rows.append(i > 0 ? "|" : "").append(row(i));
        }
        return rows.toString();
    }

    /** Keys down to the row with this title and selects it. */
    private static void selectRow(String title) {
        // At most 20 presses, so a missing title fails the assertion instead of looping.
        for (int i = 0; i < 20 && !row(page.results.selectedIndex).equals(title); i++) {
            Phone.key(-2);
        }
        assertEquals(title, row(page.results.selectedIndex));
        Phone.key(-5);
    }

    @Test
    public void severalWordsGiveTwoPagesTurnedByKeysMenuAndRows() throws Exception {
        searchForm();
        ScrollList shown = page.results;
        // any of the words in title, artist or album (Radio, Harbor: albums too): 12 songs in catalogue order
        type("林小雨 苏晴 许暮 Radio Harbor Stone");
        assertEquals(PAGE1, page(shown));
        canvasShown();

        shown = page.results;
        // The keys '9' and '3' are the ones named in the next-page and previous-page rows.
        Phone.key('9');
        assertEquals(PAGE2, page(shown));
        assertEquals(10, page.offset);
        shown = page.results;
        Phone.key('3');
        assertEquals(PAGE1, page(shown));
        assertEquals(0, page.offset);

        // the menu: 上一页(3), 下一页(9), ...
        shown = page.results;
        // Left soft key, one down, select: the second menu entry, next page.
        Phone.key(-6);
        Phone.key(-2);
        Phone.key(-5);
        assertEquals(PAGE2, page(shown));
        shown = page.results;
        // With no down press this is the first entry, previous page.
        Phone.key(-6);
        Phone.key(-5);
        assertEquals(PAGE1, page(shown));

        // the page-marker rows at the end of the list
        shown = page.results;
        selectRow("下一页(9)");
        assertEquals(PAGE2, page(shown));
        shown = page.results;
        selectRow("上一页(3)");
        assertEquals(PAGE1, page(shown));
        Phone.key(-7);
        assertTrue(searchMode());
    }
}

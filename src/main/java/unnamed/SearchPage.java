/*
 * Drives a canvas screen with two modes: search mode shows a query box and rows of stored hot
 * keywords, and results mode shows a scroll list built from server nodes. search() sends an XML
 * request, keeps the response's page nodes in items and appends synthetic previous, next and
 * page-indicator nodes; buildResultList() then turns items into list rows, and activation looks
 * the node up again in items by the list's selected index. Key and pointer handlers serve the
 * visible menu, popup menu or embedded browser first. Hot keywords that arrive in responses are
 * saved to the record store, then reloaded and wrapped into rows that fit the screen width.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

public final class SearchPage extends BaseCanvas
{

    MenuList popupMenu;
    /**
     * -1 means the query box has focus; any other value is a row index into hotWords.
     */
    public int focusRow;
    public int focusCol;
    TextInputForm textInput;
    /**
     * Each row holds keywords that fit one screen line, and each keyword starts with a
     * one-character type tag, 's' or 'a', that paint turns into an icon.
     */
    public String[][] hotWords;
    /**
     * Start position of the shown page; the server's "sp" value replaces the requested one.
     */
    public int offset;
    /**
     * First hotWords row that is drawn; paint shows nine rows from here.
     */
    private int scrollRow;
    /**
     * true shows the query box and hot words, false shows the result list.
     */
    private boolean searchMode;
    String query;
    private XmlNode response;
    ScrollList results;
    /**
     * Nodes of the current page, followed by up to three synthetic navigation nodes; indexed by
     * results.selectedIndex on activation.
     */
    private XmlNode[] items;
    public String title;
    private String searchType;
    private ListMenu menu;
    /**
     * Static, so the last response's "ps" value can be read without this page instance.
     */
    public static String lastPlaylistJson = "";
    public String url;
    PageBrowser browser;
    /**
     * Number of "nd" nodes in the last response, used with offset to find the next page's start.
     */
    private int pageCount;
    /**
     * Total reported by the server in "tn"; kept from the earlier search when a response has no
     * "tn".
     */
    private int totalCount;

    public SearchPage()
    {
        searchMode = true;
        response = null;
        results = null;
        items = null;
        query = "";
        searchType = "s";
        menu = new ListMenu();
        popupMenu = new MenuList();
        focusRow = -1;
        focusCol = 0;
        textInput = null;
        hotWords = new String[0][0];
        scrollRow = 0;
        browser = new PageBrowser();
        offset = 0;
        pageCount = 0;
        totalCount = 0;
    }

    private void buildMenu()
    {
        // Rebuilt on each open so the two paging entries appear only in results mode.
        menu = new ListMenu();
        if(!searchMode)
        {
            MenuItem prevItem = new MenuItem();
            prevItem.setText("\u4E0A\u4E00\u9875(3)");
            prevItem.setAction(new PrevPageAction(this));
            menu.addItem(prevItem);
            MenuItem nextItem = new MenuItem();
            nextItem.setText("\u4E0B\u4E00\u9875(9)");
            nextItem.setAction(new NextPageAction(this));
            menu.addItem(nextItem);
        }
        MenuItem downloadsItem = new MenuItem();
        downloadsItem.setText("\u4E0B\u8F7D\u7BA1\u7406");
        downloadsItem.setAction(new OpenDownloadManagerFromSearchAction());
        menu.addItem(downloadsItem);
        MenuItem exitItem = new MenuItem();
        exitItem.setText("\u9000\u51FA");
        exitItem.setAction(new ExitAction());
        menu.addItem(exitItem);
    }

    public final void paint()
    {
        resetClip();
        drawBackground();
        // Anchor 24 is RIGHT|TOP, so the image's right edge sits on the screen's right edge.
        BaseCanvas.graphics.drawImage(Images.ttImage, Images.screenWidth, 0, 24);
        BaseCanvas.setClipHorizontal(Images.screenWidth - 183 + 148, 35, 25);
        BaseCanvas.graphics.drawImage(Images.tabSelectedImage, Images.screenWidth, 0, 24);
        resetClip();
        if(browser.visible)
        {
            browser.paint(BaseCanvas.graphics, Images.screenHeight - 60);
            drawSoftKeys("", "\u8FD4\u56DE");
        } 
        else
        {
            if(searchMode)
            {
                // The box background is built from the same image: a 120-pixel left piece anchored
                // left, a 120-pixel piece anchored at the right edge, and on screens wider than
                // 240 a middle strip filling the gap.
                BaseCanvas.graphics.setClip(0, 25, 120, 23);
                BaseCanvas.graphics.drawImage(Images.shImage, 0, 25, 20);
                BaseCanvas.graphics.setClip(Images.screenWidth - 120, 25, 120, 23);
                BaseCanvas.graphics.drawImage(Images.shImage, Images.screenWidth, 25, 24);
                if(Images.screenWidth > 240)
                {
                    BaseCanvas.graphics.setClip(120, 25, Images.screenWidth - 240, 23);
                    BaseCanvas.graphics.drawImage(Images.shImage, 70, 25, 20);
                }
                BaseCanvas.graphics.setClip(0, 25, Images.screenWidth, 23);
                if(query.length() == 0)
                {
                    BaseCanvas.graphics.setColor(0x999999);
                    // The caret is appended only while the query box has focus, and only when
                    // frameCount/20 is even, so it blinks every 20 frames.
                    TextRenderer.drawText("\u641C\u7D22\u6B4C\u66F2,\u6B4C\u624B,\u6B4C\u8BCD\u6216\u7B80\u62FC" + (focusRow == -1 ? EventDispatcher.frameCount / 20 % 2 != 0 ? "" : "|" : ""), 30, 30, 20, BaseCanvas.graphics);
                } else
                {
                    BaseCanvas.graphics.setColor(0x111111);
                    // Long queries show only their last 17 characters, so the end next to the
                    // caret stays visible; a 20-character query shows characters 3 to 19.
                    if(query.length() >= 17)
                        TextRenderer.drawText(query.substring(query.length() - 17, query.length()) + (focusRow == -1 ? EventDispatcher.frameCount / 20 % 2 != 0 ? "" : "|" : ""), 30, 30, 20, BaseCanvas.graphics);
                    else
                        TextRenderer.drawText(query + (focusRow == -1 ? EventDispatcher.frameCount / 20 % 2 != 0 ? "" : "|" : ""), 30, 30, 20, BaseCanvas.graphics);
                }
                resetClip();
                BaseCanvas.graphics.setColor(0xffff00);
                TextRenderer.drawText("\u70ED\u95E8\u641C\u7D22:", 10, 55, 20, BaseCanvas.graphics);
                // Rows are 25 pixels apart; row i of the window is drawn at y 75 + 25*i, the same
                // spacing handleTap uses to find the tapped row.
                for(int i = 0; i < 9; i++)
                {
                    int j = i + scrollRow;
                    int k = 0;
                    if(j < hotWords.length)
                    {
                        for(int l = 0; l < hotWords[j].length; l++)
                        {
                            // The tag character chooses the icon and is dropped from the drawn
                            // text.
                            if(hotWords[j][l].charAt(0) == 'a')
                                BaseCanvas.graphics.drawImage(Images.imanImage, k + 10, 73 + i * 25, 20);
                            else
                            if(hotWords[j][l].charAt(0) == 's')
                                BaseCanvas.graphics.drawImage(Images.imusicImage, k + 10, 73 + i * 25, 20);
                            BaseCanvas.graphics.setColor(0xeeeeee);
                            TextRenderer.drawText(hotWords[j][l].substring(1, hotWords[j][l].length()), k + 27, 75 + i * 25, 20, BaseCanvas.graphics);
                            BaseCanvas.graphics.setColor(0xffffff);
                            if(focusRow == j && focusCol == l)
                                BaseCanvas.graphics.drawRect(k + 10, 71 + i * 25, TextRenderer.measureWidth(hotWords[j][l]) + 15, 20);
                            // The advance uses the width of the whole tagged string plus 15;
                            // handleTap walks the columns with the same formula from x 10, so both
                            // must change together.
                            k += TextRenderer.measureWidth(hotWords[j][l]) + 15;
                        }
                    }
                }
            } else
            if(results != null && results.items.size() > 0)
                results.paint(29, Images.screenWidth, Images.screenHeight - 56, BaseCanvas.graphics);
            else
            {
                // Reached when the list is null or has no rows; anchor 17 is HCENTER|TOP.
                BaseCanvas.graphics.setColor(0xcccccc);
                TextRenderer.drawText("\u65E0\u641C\u7D22\u7ED3\u679C", Images.screenWidth / 2, Images.screenHeight / 2, 17, BaseCanvas.graphics);
            }
            // Softkey labels follow the state: a menu open, search mode, or results mode.
            if(menu.visible || popupMenu.visible)
                drawSoftKeys("\u83DC\u5355", "\u53D6\u6D88");
            else
            if(searchMode)
                drawSoftKeys("菜单", "播放器");
            else
                drawSoftKeys("\u83DC\u5355", "\u8FD4\u56DE");
        }
        // Both menus are painted last so they overlay the page.
        menu.paint(BaseCanvas.graphics);
        popupMenu.paint(BaseCanvas.graphics);
    }

    public final void search(String keyword, String type, int start, int count)
    {
        try
        {
            // busy, cancelled and progress are static canvas state for the loading indicator;
            // progress goes 0, 10, 90 and ends at 100 in the finally block.
            BaseCanvas.busy = true;
            BaseCanvas.cancelled = false;
            BaseCanvas.progress = 0;
            query = keyword;
            searchType = type;
            offset = start;
            XmlNode request = new XmlNode();
            request.setName("c");
            request.addNamedChild("k", "search");
            request.addNamedChild("tp", type);
            request.addNamedChild("val", XmlEscaper.escapeXml(keyword));
            request.addNamedChild("hk", "1");
            request.addNamedChild("sp", (new StringBuffer()).append("").append(start).toString());
            // A negative count leaves out "rc", so the request names no row count.
            if(count >= 0)
                request.addNamedChild("rc", (new StringBuffer()).append("").append(count).toString());
            ServerConfig.useSearchServer();
            BaseCanvas.progress = 10;
            // The cache key is built from the keyword and start, for example
            // "search-abc-start-10".
            response = ServerConfig.requestCached(request, true, (new StringBuffer()).append("search-").append(keyword).append("-start-").append(offset).toString());
            if(response == null)
            {
                Toast.show("\u65E0\u641C\u7D22\u7ED3\u679C", 50);
                BaseCanvas.busy = false;
                return;
            }
            BaseCanvas.progress = 90;
            // A cancellation raised while the request ran drops the response without touching
            // items.
            if(BaseCanvas.cancelled)
            {
                BaseCanvas.busy = false;
                return;
            }
            Thread.sleep(100L);
            if(response == null)
            {
                BaseCanvas.busy = false;
                return;
            }
            lastPlaylistJson = response.getValueOrDefault("ps", "");
            if(response.findChild("sp") != null)
                offset = Integer.parseInt(response.findChild("sp").getValue());
            if(response.findChild("tn") != null)
                totalCount = Integer.parseInt(response.findChild("tn").getValue());
            Vector nodes = response.findChildren("nd");
            pageCount = nodes.size();
            // One slot is added for a previous-page node when offset is past 0, one for a
            // next-page node when more results remain, and one page indicator whenever either
            // exists; with offset 10, ten nodes and totalCount 35 this gives three slots and an
            // array of 13.
            int extra = 0;
            if(offset > 0)
                extra++;
            if(offset + pageCount < totalCount && totalCount > 0)
                extra++;
            if(extra > 0)
                extra++;
            items = new XmlNode[pageCount + extra];
            for(int l = 0; l < nodes.size(); l++)
                items[l] = (XmlNode)nodes.elementAt(l);

            if(offset > 0)
            {
                // The previous-page node takes the first slot after the real nodes.
                items[nodes.size()] = new XmlNode();
                items[nodes.size()].setName("nd");
                items[nodes.size()].addNamedChild("nm", "\u4E0A\u4E00\u9875(3)");
                items[nodes.size()].addNamedChild("tp", "p");
            }
            if(offset + pageCount < totalCount && totalCount > 0)
            {
                // The next-page node takes the slot just before the indicator; when both links
                // exist that is nodes.size() + 1.
                items[items.length - 2] = new XmlNode();
                items[items.length - 2].setName("nd");
                items[items.length - 2].addNamedChild("nm", "\u4E0B\u4E00\u9875(9)");
                items[items.length - 2].addNamedChild("tp", "n");
            }
            if(extra > 0)
            {
                items[items.length - 1] = new XmlNode();
                items[items.length - 1].setName("nd");
                // Page numbers assume ten results per page: offset 10 of total 35 shows page
                // 10/10+1 = 2 of (35-1)/10+1 = 4.
                items[items.length - 1].addNamedChild("nm", (new StringBuffer()).append("[\u7B2C").append(offset / 10 + 1).append("\u9875/\u5171").append((totalCount - 1) / 10 + 1).append("\u9875]").toString());
                items[items.length - 1].addNamedChild("tp", "x");
            }
            // Hot keywords returned with the search replace the stored set.
            if(response.findChild("hk") != null)
                saveKeywords(response.findChildren("hk"));
        }
        catch(Exception exception)
        {
            return;
        }
        finally
        {
            BaseCanvas.progress = 100;
            BaseCanvas.busy = false;
        }
    }

    private void saveKeywords(Vector nodes)
    {
        String words[] = new String[nodes.size()];
        for(int i = 0; i < words.length; i++)
        {
            XmlNode node = (XmlNode)nodes.elementAt(i);
            String type = node.findChild("tp").getValue();
            String word = node.findChild("ks").getValue();
            // "sk" entries get the 's' tag and "ak" entries the 'a' tag that paint reads for the
            // icon.
            if(type.equals("sk"))
                words[i] = (new StringBuffer()).append("s").append(word).toString();
            else
            if(type.equals("ak"))
                words[i] = (new StringBuffer()).append("a").append(word).toString();
        }

        XmlNode keywords = new XmlNode();
        keywords.setName("hk");
        for(int j = 0; j < words.length; j++)
            keywords.addNamedChild("kw", words[j]);

        KeyedRecordStore store = new KeyedRecordStore(AppState.storeName);
        // Stored as an "hk" node with one "kw" child per tagged word, encoded by Codec under the
        // key "keywords".
        store.saveRecord("keywords", Codec.encode(keywords));
        store.close();
        // Reloaded at once so hotWords shows the new set.
        loadKeywords();
    }

    public final void loadKeywords()
    {
        KeyedRecordStore store = new KeyedRecordStore(AppState.storeName);
        byte data[] = store.readRecord("keywords");
        store.close();
        // No stored record leaves hotWords as it was.
        if(data == null || data.length == 0)
            return;
        XmlNode keywords = Codec.decode(data);
        int rowWidth = 0;
        Vector rows = new Vector();
        Vector row = new Vector();
        for(int j = 0; j < keywords.getChildCount(); j++)
        {
            String word = keywords.getChild(j).getValue();
            int width = TextRenderer.measureWidth(word) + 15;
            // Greedy wrapping: a new row starts when the next word would reach screenWidth - 20
            // and the row is not empty, so an oversized word still gets a row of its own; on a
            // 240-pixel screen, widths 100, 100 and 50 give rows of two and one because 200 + 50
            // reaches 220.
            if(rowWidth + width >= Images.screenWidth - 20 && row.size() > 0)
            {
                rowWidth = 0;
                rows.addElement(row);
                row = new Vector();
            }
            row.addElement(word);
            rowWidth += width;
        }
        if(row.size() > 0)
            rows.addElement(row);

        hotWords = new String[rows.size()][];
        for(int l = 0; l < hotWords.length; l++)
        {
            Vector words = (Vector)rows.elementAt(l);
            hotWords[l] = new String[words.size()];
            for(int i1 = 0; i1 < words.size(); i1++)
                hotWords[l][i1] = (String)words.elementAt(i1);

        }

    }

    public final void buildResultList()
    {
        if(items == null)
            return;
        // Switching mode here makes paint and the key handlers treat the page as results.
        searchMode = false;
        results = new ScrollList();
        String type = "";
        BaseItem item = null;
        for(int i = 0; i < items.length; i++)
        {
            XmlNode node = items[i];
            // type is declared outside the loop, so a node without "tp" keeps the previous node's
            // type.
            if(node.findChild("tp") != null)
                type = node.findChild("tp").getValue();
            // An empty type marks a real song node from the server.
            if(type.equals(""))
            {
                item = new OnlineSongItem();
                item.title = node.getValueOrDefault("nm", "");
                ((OnlineSongItem)item).showLyric = true;
                ((OnlineSongItem)item).lyricText = node.getValueOrDefault("src", "");
                ((OnlineSongItem)item).singer = node.getValueOrDefault("snm", "");
                ((OnlineSongItem)item).durationText = node.getValueOrDefault("ds", "");
                // "dv" is split at '|': the text before becomes ratingLabel and the integer after
                // becomes rating, so "hot|5" gives "hot" and 5.
                String detail = node.getValueOrDefault("dv", "");
                ((OnlineSongItem)item).ratingLabel = detail.substring(0, detail.indexOf('|')).trim();
                ((OnlineSongItem)item).rating = Integer.parseInt(detail.substring(detail.indexOf('|') + 1, detail.length()).trim());
            } else
            if(type.equals("p"))
                item = new SongItem(node.getValueOrDefault("nm", ""), "");
            else
            if(type.equals("n"))
            {
                // The previous and next nodes become plain rows; keyReleased reads their "tp" from
                // items to page.
                item = new SongItem(node.getValueOrDefault("nm", ""), "");
            } else
            if(type.equals("x"))
            {
                item = new SongItem(node.getValueOrDefault("nm", ""), "");
                // The page indicator is shown but cannot be selected.
                item.selectable = false;
            }
            // 其他类型沿用上一项
            if(item != null)
                results.items.addElement(item);
        }

    }

    public final void loadNextPage()
    {
        if(searchMode)
            return;
        // Nothing is fetched once offset + pageCount reaches the server total.
        if(offset + pageCount >= totalCount)
        {
            return;
        } else
        {
            // Fetches ten results starting right after the shown page; search clears cancelled at
            // its start, so the check below sees only a cancel raised during this fetch.
            search(query, searchType, offset + pageCount, 10);
            if(!BaseCanvas.cancelled)
                buildResultList();
            return;
        }
    }

    public final void loadPrevPage()
    {
        if(searchMode)
            return;
        if(offset <= 0)
        {
            return;
        } else
        {
            // The start is clipped at 0 and the count shrunk to match: offset 4 gives start -6, so
            // count becomes 4 and start 0, fetching exactly the four results before.
            int start = offset - 10;
            int count = 10;
            if(start < 0)
            {
                count += start;
                start = 0;
            }
            search(query, searchType, start, count);
            if(!BaseCanvas.cancelled)
                buildResultList();
            return;
        }
    }

    /**
     * Only navigation happens on press; actions happen in keyReleased.
     */
    public final void keyPressed(int key)
    {
        if(menu.visible || popupMenu.visible)
            return;
        if(browser.visible)
            return;
        if(searchMode)
        {
            // While the query box has focus, only -2 moves focus, to the first hot-word row, and
            // only when rows exist.
            if(focusRow == -1)
            {
                switch(key)
                {
                case -2: 
                    if(hotWords.length > 0)
                        focusRow = 0;
                    else
                        return;
                    break;
                }
                return;
            }
            switch(key)
            {
            case -3: // '\375'
                // Stepping back past the first column moves to the last column of the previous
                // row, and from row 0 to the last row.
                focusCol--;
                if(focusCol < 0)
                {
                    if(focusRow > 0)
                        focusRow--;
                    else
                        focusRow = hotWords.length - 1;
                    focusCol = hotWords[focusRow].length - 1;
                    return;
                }
                return;

            case -4: // '\374'
                // Stepping past the last column moves to the first column of the next row,
                // wrapping from the last row to row 0.
                focusCol++;
                if(focusCol >= hotWords[focusRow].length)
                {
                    focusCol = 0;
                    focusRow++;
                    if(focusRow >= hotWords.length)
                        focusRow = 0;
                }
                return;

            case -1: // '\uFFFF'
                // Moving up from row 0 sets focusRow to -1, which hands focus back to the query
                // box.
                if(scrollRow > 0)
                    scrollRow--;
                focusRow--;
                if(focusRow < 0)
                    return;
                // Rows differ in length, so the column is clamped to the new row's last index.
                if(focusCol >= hotWords[focusRow].length)
                    focusCol = hotWords[focusRow].length - 1;
                return;

            case -2: // '\uFFFE'
                // The window scrolls once the focused row is eight rows below scrollRow, so focus
                // stays inside the nine drawn rows; moving past the last row resets both to the
                // top.
                if(focusRow - scrollRow >= 8)
                    scrollRow++;
                focusRow++;
                if(focusRow >= hotWords.length)
                {
                    scrollRow = 0;
                    focusRow = 0;
                }
                if(focusCol >= hotWords[focusRow].length)
                    focusCol = hotWords[focusRow].length - 1;
                return;
            }
            return;
        }
        // In results mode the keys only move the list selection.
        if(results == null)
            return;
        switch(key)
        {
        case -1: // '\uFFFF'
            results.selectPrevious();
            return;

        case -2: // '\uFFFE'
            results.selectNext();
            return;
        }
    }

    public final void keyReleased(int key)
    {
        // An open menu, popup menu or browser takes the key and the page ignores it.
        if(menu.visible)
        {
            menu.handleKey(key);
            return;
        }
        if(popupMenu.visible)
        {
            popupMenu.handleKey(key);
            return;
        }
        if(browser.visible)
        {
            switch(key)
            {
            case -2: // '\uFFFE'
                browser.selectNext();
                return;

            case -1: // '\uFFFF'
                browser.selectPrevious();
                return;

            case -5: // '\uFFFB'
                browser.openSelected();
                return;

            // Hides the browser and returns to the page underneath.
            case -7: // '\uFFF9'
                browser.visible = false;
                break;
            }
            return;
        }
        // Player keys work in every mode; after their break the key still reaches the mode
        // handling below.
        switch(key)
        {
        case Canvas.KEY_NUM4:
        case -21: 
            AppState.playerModule.playPrevious();
            break;

        case Canvas.KEY_NUM6:
        case -22: 
            AppState.playerModule.playNext();
            break;

        case Canvas.KEY_NUM5:
        case -20: 
            // An online stream is paused or resumed unless it has failed; local playback pauses,
            // resumes the existing player, or starts a new one when MusicPlayer.player is null.
            if(AppState.playerModule.online)
            {
                if(AppState.playerModule.stream.failed)
                    return;
                if(AppState.playerModule.playing)
                    AppState.playerModule.stream.pause();
                else
                    AppState.playerModule.stream.resume();
            } else
            if(AppState.playerModule.playing)
                AppState.playerModule.pausePlayback();
            else
            if(MusicPlayer.player != null)
                AppState.playerModule.resumePlayback();
            else
                AppState.playerModule.startPlayback();
            break;

        case Canvas.KEY_NUM0:
            // The mode cycles 1 to 4 and wraps back to 1, then the config is saved so the choice
            // persists.
            MusicPlayer.playMode++;
            if(MusicPlayer.playMode > 4)
                MusicPlayer.playMode = 1;
            switch(MusicPlayer.playMode)
            {
            default:
                break;

            case 1: // '\001'
                Toast.show("\u5207\u6362\u5230 \u5355\u66F2\u5FAA\u73AF", 30);
                break;

            case 2: // '\002'
                Toast.show("\u5207\u6362\u5230 \u987A\u5E8F\u64AD\u653E", 30);
                break;

            case 3: // '\003'
                Toast.show("\u5207\u6362\u5230 \u5217\u8868\u5FAA\u73AF", 30);
                break;

            case 4: // '\004'
                Toast.show("\u5207\u6362\u5230 \u968F\u673A\u64AD\u653E", 30);
                break;
            }
            AppState.saveConfig();
            break;
        }
        if(searchMode)
        {
            // With the query box focused, side keys switch screens, -6 opens the menu and -5 opens
            // a text box prefilled with the query.
            if(focusRow == -1)
            {
                switch(key)
                {
                case -7: // '\uFFF9'
                    AppState.playerModule.onShow();
                    return;

                case -3: // '\uFFFD'
                    AppState.onlineListView.onShow();
                    return;

                case -4: // '\uFFFC'
                    AppState.playlistScreen.onShow();
                    return;

                case -6: // '\uFFFA'
                    buildMenu();
                    menu.visible = true;
                    return;

                case -5: // '\uFFFB'
                    SearchInputListener inputListener = new SearchInputListener(this);
                    // The listener receives this page so that the entered text can be passed back.
                    textInput = new TextInputForm(inputListener);
                    textInput.textBox.setString(query);
                    Display.getDisplay(AppState.displayCanvas.midlet).setCurrent(textInput.textBox);
                    return;
                }
                return;
            }
            switch(key)
            {
            case -7: // '\uFFF9'
                // Leaving the hot words resets focus and scroll so the page reopens at the query
                // box.
                focusRow = -1;
                focusCol = 0;
                scrollRow = 0;
                AppState.playerModule.onShow();
                return;

            // The focused hot word is searched on a separate thread, since search does network
            // work and sleeps.
            case -5: // '\uFFFB'
                (new HotWordSearchThread(this)).start();
                return;

            case -6: // '\uFFFA'
                buildMenu();
                menu.visible = true;
                return;
            }
            return;
        }
        if(results == null)
            return;
        // Keys in results mode act on the list and its pages.
        switch(key)
        {
        default:
            break;

        // Paging runs on its own thread rather than in the key handler.
        case Canvas.KEY_NUM9:
            (new NextPageThread(this)).start();
            return;

        case Canvas.KEY_NUM3:
            (new PrevPageThread(this)).start();
            return;

        case -3: // '\uFFFD'
            AppState.onlineListView.onShow();
            return;

        case -4: // '\uFFFC'
            AppState.playlistScreen.onShow();
            return;

        // Returns to search mode; results and items are kept.
        case -7: // '\uFFF9'
            searchMode = true;
            break;

        case -6: // '\uFFFA'
            buildMenu();
            menu.visible = true;
            return;

        case -5: // '\uFFFB'
            // The activated node is looked up in items by the list's selected index.
            XmlNode node = items[results.selectedIndex];
            String type = "";
            int seconds = 0;
            if(node.findChild("tp") != null)
                type = node.findChild("tp").getValue().trim().toLowerCase();
            if(type.equals(""))
            {
                String id = node.findChild("id").getValue().trim();
                String name = node.findChild("nm").getValue().trim();
                Vector nodes = node.findChildren("nd");
                String singer = node.findChild("snm").getValue();
                String length = node.findChild("lo").getValue();
                // 时长: mm:ss 或秒数
                if(length.indexOf(':') > 0)
                {
                    // A "lo" of "3:25" gives 3*60 + 25 = 205 seconds; "205" is parsed as is.
                    seconds = Integer.parseInt(length.substring(0, length.indexOf(':'))) * 60 + Integer.parseInt(length.substring(length.indexOf(':') + 1, length.length()));
                } else
                {
                    seconds = Integer.parseInt(length);
                }
                popupMenu = new MenuList();
                String playUrl = "";
                boolean hasPlay = false;
                // If several "pl" links exist, the last one's url is used.
                for(int i1 = 0; i1 < nodes.size(); i1++)
                    if(((XmlNode)nodes.elementAt(i1)).getValueOrDefault("at", "").equals("pl"))
                    {
                        hasPlay = true;
                        playUrl = ((XmlNode)nodes.elementAt(i1)).getValueOrDefault("url", "");
                    }

                // Play, add-to-list and favourite entries are offered only when a play link
                // exists.
                if(hasPlay)
                {
                    MenuItem playItem = new MenuItem();
                    playItem.setText("\u7ACB\u5373\u64AD\u653E");
                    playItem.setImage(Images.iplayImage);
                    playItem.setAction(new AddToPlayQueueAction(this, name, playUrl, id, singer, seconds));
                    popupMenu.addItem(playItem);
                    MenuItem addListItem = new MenuItem();
                    addListItem.setText("\u6DFB\u52A0\u5230\u5217\u8868");
                    addListItem.setImage(Images.istarImage);
                    addListItem.setAction(new BuildMenuAction(this, nodes, name, singer, id, seconds));
                    popupMenu.addItem(addListItem);
                    MenuItem favouriteItem = new MenuItem();
                    favouriteItem.setText("\u6536\u85CF\u6B4C\u66F2");
                    favouriteItem.setImage(Images.iheartImage);
                    favouriteItem.setAction(new AddFavoriteAction(nodes, name, singer, id, seconds));
                    popupMenu.addItem(favouriteItem);
                }
                boolean hasDownload = false;
                boolean hasRingtone = false;
                String ringtoneUrl = "";
                // A "dl" link adds a download entry; a "rol" link opens the embedded browser
                // instead of adding a menu entry.
                for(int j1 = 0; j1 < nodes.size(); j1++)
                {
                    XmlNode link = (XmlNode)nodes.elementAt(j1);
                    if(link.getValueOrDefault("at", "").equals("dl"))
                        hasDownload = true;
                    if(link.getValueOrDefault("at", "").equals("rol"))
                    {
                        hasRingtone = true;
                        ringtoneUrl = link.getValueOrDefault("url", "");
                    }
                }

                if(hasDownload)
                {
                    MenuItem downloadItem = new MenuItem();
                    downloadItem.setText("\u4E0B\u8F7D\u6B4C\u66F2");
                    downloadItem.setImage(Images.idownImage);
                    downloadItem.setAction(new SearchDownloadSongAction(this, id, singer));
                    popupMenu.addItem(downloadItem);
                }
                if(hasRingtone)
                {
                    SearchRingtoneDownloadTask ringtoneTask = new SearchRingtoneDownloadTask(this, name, singer, id);
                    // The ringtone task becomes the browser's listener before the page loads, and
                    // a failed load leaves the browser open and empty.
                    browser.setListener(ringtoneTask);
                    browser.clearPage();
                    browser.visible = true;
                    try
                    {
                        browser.loadUrl((new StringBuffer()).append(ringtoneUrl).append("&ClientID=202").toString());
                    }
                    catch(Exception exception) { }
                }
                // The popup is placed at x 60, 25 pixels above the selected row's y, and only when
                // it has entries.
                if(popupMenu.items.length > 0)
                {
                    popupMenu.setPosition(60, results.getSelectedY() - 25);
                    popupMenu.reset();
                }
                return;
            }
            // "a" nodes and any type not listed here do nothing; "p" and "n" page on a thread.
            if(!type.equals("a"))
                if(type.equals("p"))
                    (new PrevPageThread(this)).start();
                else
                if(type.equals("n"))
                    (new NextPageThread(this)).start();
            return;
        }
    }

    public final void retryPlay()
    {
        // Passes false so no failure message is shown on a retry.
        showDownloadMenu(false);
    }

    public final void showDownloadMenu(boolean flag)
    {
        String s = items[results.selectedIndex].findChild("nm").getValue().trim();
        // checkOrder returns 1 when order options are ready in OrderScreen.orderInfo and 2 on a
        // failure, which is reported only when flag is true.
        byte byte0 = AppState.orderScreen.checkOrder(url, s);
        if(byte0 == 1)
        {
            popupMenu = new MenuList();
            // Each "n" child of the "u" node gives one entry built from its "desc", "url" and
            // "type" values and its index.
            XmlNode xmlnode = OrderScreen.orderInfo.findChild("u");
            Vector vector = xmlnode.findChildren("n");
            for(int i = 0; i < vector.size(); i++)
            {
                XmlNode xmlnode1 = (XmlNode)vector.elementAt(i);
                MenuItem menuitem = new MenuItem();
                menuitem.setText(xmlnode1.findChild("desc").getValue());
                String s1 = xmlnode1.findChild("url").getValue();
                String s2 = xmlnode1.findChild("type").getValue();
                menuitem.action = new PlayTrackAction(this, s1, s, s2, i);
                menuitem.setImage(Images.idownImage);
                popupMenu.addItem(menuitem);
            }

            // The order info is cleared after use, so each result of checkOrder builds the menu
            // once.
            OrderScreen.orderInfo = null;
            MenuList menulist = popupMenu;
            int j = 60;
            int k = 0;
            ScrollList scrollablelist = results;
            int l = 0;
            // The y is the sum of the heights of rows 0 to the selected one inclusive, plus the
            // list's scroll offset, minus 25; rows of 40 with index 2 and offset -30 give 120 - 30
            // - 25 = 65.
            for(int i1 = 0; i1 <= scrollablelist.selectedIndex; i1++)
                l += ((BaseItem)scrollablelist.items.elementAt(i1)).height;

            k += l;
            menulist.setPosition(j, k + scrollablelist.scrollOffset - 25);
            popupMenu.reset();
        } else
        if(byte0 == 2 && flag)
            Toast.show("\u652F\u4ED8\u5931\u8D25,\u5982\u679C\u60A8\u5DF2\u6B63\u786E\u5B8C\u6210\u652F\u4ED8,\u8BF7\u7A0D\u540E\u518D\u91CD\u8BD5", 50);
    }

    /**
     * Every pointer handler returns true; open menus take the event first.
     */
    public final boolean pointerPressed(int x, int y)
    {
        if(menu.visible)
        {
            menu.onPress(x, y);
            return true;
        }
        if(popupMenu.visible)
        {
            popupMenu.onPress(x, y);
            return true;
        }
        if(results == null)
            return true;
        results.onPointerPressed(y);
        return true;
    }

    public final boolean pointerReleased(int x, int y)
    {
        if(menu.visible)
        {
            menu.onRelease(x, y);
            return true;
        }
        if(popupMenu.visible)
        {
            popupMenu.onRelease(x, y);
            return true;
        }
        if(results == null)
            return true;
        return true;
    }

    public final boolean pointerDragged(int x, int y)
    {
        if(menu.visible)
            return true;
        if(popupMenu.visible)
            return true;
        if(results == null)
            return true;
        if(searchMode)
        {
            return true;
        } else
        {
            // Dragging scrolls only the result list, never the hot words.
            results.onPointerDragged(y);
            return true;
        }
    }

    public final boolean handleTap(int x, int y)
    {
        // Only the menu cases return false; every other tap returns true.
        if(menu.visible)
        {
            menu.onEdge(x, y);
            return false;
        }
        if(popupMenu.visible)
        {
            popupMenu.onEdge(x, y);
            return false;
        }
        // The bottom 25 pixels act as softkeys: the left 100 pixels as -6 and the right 100 as -7.
        if(y > Images.screenHeight - 25)
        {
            if(x < 100)
                keyReleased(-6);
            if(x > Images.screenWidth - 100)
                keyReleased(-7);
        }
        if(y <= 25 && x >= Images.screenWidth - 183 && x <= Images.screenWidth)
        {
            // The top bar's last 183 pixels form five 37-pixel tabs; on a 240-pixel screen x 220
            // gives (220 - 57) / 37 = 4, the search tab.
            int tab = (x - (Images.screenWidth - 183)) / 37;
            switch(tab)
            {
            case 0: // '\0'
                AppState.playlistScreen.onShow();
                break;

            case 1: // '\001'
                AppState.lyricsScreen.onShow();
                break;

            case 2: // '\002'
                AppState.playerModule.onShow();
                break;

            case 3: // '\003'
                AppState.onlineListView.onShow();
                break;

            case 4: // '\004'
                AppState.searchPage.onShow();
                break;
            }
        }
        if(searchMode)
        {
            // A tap on the query box moves focus there and acts like -5, which opens the text box.
            if(y > 25 && y < 60)
            {
                focusRow = -1;
                keyReleased(-5);
            }
            if(y > 70 && y < Images.screenHeight - 25)
            {
                // Rows are 25 pixels tall from y 70; y 120 with scrollRow 1 gives row 2 + 1 = 3.
                int row = (y - 70) / 25 + scrollRow;
                if(row >= hotWords.length)
                    return true;
                int left = 10;
                for(int col = 0; col < hotWords[row].length; col++)
                {
                    int width = TextRenderer.measureWidth(hotWords[row][col]) + 15;
                    if(x > left && x < left + width)
                    {
                        // A tap on a word focuses it and acts like -5, starting the hot-word
                        // search.
                        focusRow = row;
                        focusCol = col;
                        keyReleased(-5);
                        break;
                    }
                    left += width;
                }

            }
        } else
        if(results.isSelectedAt(y))
            keyReleased(-5);
        // In results mode a tap acts like -5 only when results.isSelectedAt reports the tapped y.
        return true;
    }

}

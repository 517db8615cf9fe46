/*
 * Browses server-provided music lists. loadList requests one page by list id and offset, parseList
 * turns the response into an items array with added paging rows, and buildItems turns that array
 * into a ScrollList of display rows. Paging fields and their rollback snapshot are shared across
 * these calls. History stacks of earlier responses and views support back navigation, and the
 * homepage response is cached in a record store. Key and pointer handlers route input to the top
 * menu, the song popup, the ringtone browser or the list, in that priority.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class OnlineListView extends BaseCanvas {

    /**
     * Parallel stacks: each response pushed here is paired with the ScrollList at the same index
     * in historyViews, and restoreHistory pops both together.
     */
    private Vector historyViews = new Vector();
    private Vector historyLists = new Vector();
    /**
     * The response being shown; parseList reads paging numbers and nodes from it, and saveHomepage
     * persists it.
     */
    private XmlNode currentResponse = null;
    public ScrollList menu = null;
    /**
     * Nodes behind the visible rows, including the previous, next and page-label nodes appended by
     * parseList; the select key indexes this array with the list's selected index.
     */
    private XmlNode[] items = null;
    String listId = "";
    public ListMenu topMenu = new ListMenu();
    MenuList songMenu = new MenuList();
    PageBrowser browser = new PageBrowser();
    /**
     * The server's "ps" value, echoed back as a "ps" child on every non-homepage request; it is
     * static, so all instances share it.
     */
    public static String pageState = "";
    public String searchKeyword;
    public String sourceUrl;
    public static String statusText = "获取列表失败,请刷新";
    /**
     * offset is the start of the current page, itemCount the number of real nodes on it and
     * totalCount the server's "tn" total; together they decide whether previous and next pages
     * exist.
     */
    public int offset = 0;
    public int itemCount = 0;
    private int totalCount = 0;
    /**
     * Snapshot taken at the start of loadList so that nextPage and previousPage can roll back
     * listId, offset and itemCount when a load does not finish.
     */
    String previousListId = "";
    int previousOffset = 0;
    int previousCount = 0;
    /**
     * Set by parseList; it stays false when loadList returns early on cancellation, a null
     * response or an exception.
     */
    boolean loaded = false;
    boolean homepageRefreshed = false;

    /**
     * Draws the header anchored top-right (Graphics.TOP|RIGHT = 16 + 8 = 24), then the highlighted
     * tab under a clip, then either the ringtone browser or the list with its soft keys, and
     * finally both popups on top.
     */
    public final void paint() {

        BaseCanvas.resetClip();
        BaseCanvas.drawBackground();
        BaseCanvas.graphics.drawImage(Images.ttImage, Images.screenWidth, 0, 24);

        // The clip starts 111 pixels into the header, which is 3 × 37: the fourth 37-pixel slot
        // that handleTap maps to this screen, so the selected-tab image shows only over that slot.
        BaseCanvas.setClipHorizontal(Images.screenWidth - 183 + 111, 35, 25);

        BaseCanvas.graphics.drawImage(Images.tabSelectedImage, Images.screenWidth, 0, 24);
        BaseCanvas.resetClip();

        if (browser.visible) {
            browser.paint(BaseCanvas.graphics, Images.screenHeight - 60);
            BaseCanvas.drawSoftKeys("", "返回");
        } else {
            if (menu != null) {
                menu.paint(29, Images.screenWidth, Images.screenHeight - 56, BaseCanvas.graphics);
            } else {
                // With no list yet, the status text is drawn in 0xCCCCCC grey at the screen
                // centre; anchor 17 is Graphics.TOP|HCENTER.
                BaseCanvas.graphics.setColor(13421772);
                TextRenderer.drawText(OnlineListView.statusText, Images.screenWidth / 2, Images.screenHeight / 2, 17, BaseCanvas.graphics);
            }
            // Soft key labels are skipped while ConfirmDialog is visible; the right label depends
            // on whether a popup is open or the homepage is shown.
            if (!ConfirmDialog.visible) {
                if (songMenu.visible || topMenu.visible) {
                    BaseCanvas.drawSoftKeys("菜单", "取消");
                } else if (listId.equals("homepage")) {
                    BaseCanvas.drawSoftKeys("菜单", "播放器");
                } else {
                    BaseCanvas.drawSoftKeys("菜单", "上级列表");
                }
            }
        }

        // The popups are painted last so they overlay the list and the soft keys.
        topMenu.paint(BaseCanvas.graphics);
        songMenu.paint(BaseCanvas.graphics);

    }

    /**
     * Requests one page and, on success, parses it into items; it does not rebuild the ScrollList,
     * so callers follow it with buildItems. progress moves through 0, 10 and 90 and ends at 100 in
     * finally, whichever path returns. A count below zero omits "rc", leaving the page size to the
     * server.
     */
    public final void loadList(String listId, int offset, int count) {
        try {
            this.loaded = false;
            // Previous values are saved before anything changes, so a caller can undo the page
            // move when loaded stays false.
            this.previousListId = this.listId;
            this.previousOffset = this.offset;
            this.previousCount = this.itemCount;
            progress = 0;
            cancelled = false;

            // offset is updated before the request so that the cache key below uses the new start.
            this.offset = offset;
            XmlNode request;
            (request = new XmlNode()).setName("c");
            request.addNamedChild("k", "onlinemusic");
            request.addNamedChild("sp", new StringBuffer().append("").append(offset).toString());
            request.addNamedChild("id", listId);
            // The homepage request never carries the page state, so it is fetched independently of
            // earlier navigation.
            if (pageState.length() > 0 && !listId.equals("homepage")) {
                request.addNamedChild("ps", pageState);
            }
            if (count >= 0) {
                request.addNamedChild("rc", new StringBuffer().append("").append(count).toString());
            }

            // listId switches before the response arrives; on failure only the page-turn callers
            // restore the old id.
            this.listId = listId;
            ServerConfig.useMusicServer();
            progress = 10;
            // Responses are cached under a key built from list id and start, such as
            // "ollist-homepage-start-0".
            XmlNode response = ServerConfig.requestCached(request, true,
                    new StringBuffer().append("ollist-").append(listId).append("-start-").append(this.offset).toString());
            progress = 90;
            // A cancel during the request discards the response and clears busy, leaving loaded
            // false.
            if (cancelled) {
                BaseCanvas.busy = false;
                return;
            }
            if (response == null) {
                Toast.show("操作频繁,请重试", 50);
                BaseCanvas.busy = false;
                return;
            }
            // The old response and view are pushed only when moving to a different list, so paging
            // within one list does not grow the back stack; the first load pushes nothing because
            // currentResponse is null.
            if (!previousListId.equals(listId) && currentResponse != null && menu != null) {
                historyLists.addElement(currentResponse);
                historyViews.addElement(menu);
            }

            currentResponse = response;
            Thread.sleep(100L);
            if (currentResponse == null) {
                return;
            }

            // The new page state is taken before parsing so that later requests echo it.
            pageState = currentResponse.getValueOrDefault("ps", "");
            parseList();
            return;

        } catch (Exception e) {
            return;

        } finally {
            progress = 100;
        }
    }

    /**
     * Fills items with the real "nd" nodes first, then optional previous, next and page-label
     * rows. Example: offset 10, 10 nodes and tn 35 give extra 3, so there are 13 slots: previous
     * at 10, next at 11, label at 12 reading page 2 of 4 (10/10+1 and 34/10+1). Parse errors are
     * swallowed and loaded is still set.
     */
    private void parseList() {
        try {
            XmlNode fd;
            // A server "sp" value, when present, overrides the requested offset.
            if ((fd = currentResponse.findChild("sp")) != null) {
                this.offset = Integer.parseInt(fd.getValue());
            }
            if ((fd = currentResponse.findChild("tn")) != null) {
                this.totalCount = Integer.parseInt(fd.getValue());
            }

            // An "nd" node's "mt" value becomes the global payment type read by OrderScreen.
            if ((fd = currentResponse.findChild("nd")) != null && fd.findChild("mt") != null) {
                OrderScreen.payType = fd.findChild("mt").getValue();
                System.out.println(new StringBuffer().append("type: ").append(OrderScreen.payType).toString());
            }

            // collect list nodes
            Vector nodes = currentResponse.findChildren("nd");
            itemCount = nodes.size();
            // One slot is added for a previous row when not on the first page, one for a next row
            // when more items remain, and one label slot whenever either exists.
            int extra = 0;
            if (offset > 0) {
                extra++;
            }
            if (offset + itemCount < totalCount) {
                extra++;
            }
            if (extra > 0) {
                extra++;
            }

            items = new XmlNode[itemCount + extra];
            for (int i = 0; i < nodes.size(); i++) {
                items[i] = ((XmlNode) nodes.elementAt(i));
            }

            // The next row goes second to last, which is directly after the real nodes when there
            // is no previous row.
            if (offset + itemCount < totalCount) {
                items[items.length - 2] = new XmlNode();
                items[items.length - 2].setName("nd");
                items[items.length - 2].addNamedChild("nm", "下一页(9)");
                items[items.length - 2].addNamedChild("tp", "n");
            }
            // The previous row always takes the first slot after the real nodes.
            if (offset > 0) {
                items[nodes.size()] = new XmlNode();
                items[nodes.size()].setName("nd");
                items[nodes.size()].addNamedChild("nm", "上一页(3) ");
                items[nodes.size()].addNamedChild("tp", "p");
            }
            if (extra > 0) {
                items[items.length - 1] = new XmlNode();
                items[items.length - 1].setName("nd");
                // Page numbers assume 10 items per page; with totalCount 0 the total still reads
                // 1, because (0 - 1) / 10 is 0 in integer division.
                items[items.length - 1].addNamedChild("nm", new StringBuffer().append("[第").append(offset / 10 + 1).append("页/共").append((totalCount - 1) / 10 + 1).append("页]").toString());
                items[items.length - 1].addNamedChild("tp", "x");
            }
        } catch (Exception e) {
        }
        loaded = true;
        return;
    }

    /**
     * Builds a fresh ScrollList from items: "f" becomes a folder, "s" an online song, and "p", "n"
     * and "x" plain rows, with the "x" label row unselectable; "a" creates no new row. With items
     * null it only sets the failure status and keeps the old list.
     */
    public final void buildItems() {
        if (items == null) {
            OnlineListView.statusText = "获取列表失败,请刷新";
            return;
        }
        menu = new ScrollList();
        ScrollList scrollMenu = menu;

        // not reset per node: an unhandled type adds the previous item again
        BaseItem item = null;
        XmlNode node;
        for (int idx = 0; idx < items.length; idx++) {
            // Every node needs a "tp" child; the type match ignores case and surrounding spaces.
            String type = (node = items[idx]).findChild("tp").getValue().trim().toLowerCase();

            if (type.equals("f")) {
                item = new FolderItem();
                item.title = node.findChild("nm").getValue();
                if (node.findChild("tpf") != null) {
                    ((FolderItem) item).subtitle = node.findChild("tpf").findChild("fd").getValue();
                    ((FolderItem) item).url = node.findChild("tpf").findChild("url").getValue();
                }
            } else if (type.equals("s")) {
                item = new OnlineSongItem();
                item.title = node.findChild("nm").getValue();
                ((OnlineSongItem) item).singer = node.findChild("tps").findChild("snm").getValue();
                ((OnlineSongItem) item).durationText = node.findChild("tps").findChild("ds").getValue();
                // "dv" holds a label and a number separated by '|'; for example, "top | 5" gives
                // ratingLabel "top" and rating 5.
                String detail = node.findChild("tps").findChild("dv").getValue();
                ((OnlineSongItem) item).ratingLabel = detail.substring(0, detail.indexOf('|')).trim();
                ((OnlineSongItem) item).rating = Integer.parseInt(detail.substring(detail.indexOf('|') + 1, detail.length()).trim());
            } else if (!type.equals("a")) {
                if (type.equals("p")) {
                    item = new SongItem(node.findChild("nm").getValue(), "");
                } else if (type.equals("n")) {
                    item = new SongItem(node.findChild("nm").getValue(), "");
                } else if (type.equals("x")) {
                    item = new SongItem(node.findChild("nm").getValue(), "");
                    ((SongItem) item).selectable = false;
                }
            }
            if (item != null) {
                scrollMenu.items.addElement(item);
            }
        }

        // Icons are fetched on a separate thread so that building returns at once.
        new IconLoaderThread(this, scrollMenu).start();
        return;
    }

    /**
     * Loads the 10 items after the current page and does nothing on the last page. If the load
     * finished, the list is rebuilt whether or not a cancel was flagged; otherwise listId, offset
     * and itemCount return to their pre-load values. The early return leaves busy untouched.
     */
    public final void nextPage() {
        if (offset + itemCount >= totalCount) {
            return;
        }
        loadList(listId, offset + itemCount, 10);
        if (!cancelled && loaded) {
            buildItems();
        } else if (loaded) {
            buildItems();
        } else {
            listId = previousListId;
            offset = previousOffset;
            itemCount = previousCount;
        }
        BaseCanvas.busy = false;
        return;
    }

    /**
     * Steps back 10 items, clamped at 0. From offset 4, newOffset -6 becomes a request for offset
     * 0 with count 4, so it does not overlap the current page. Rollback and rebuild follow the
     * same rules as nextPage.
     */
    public final void previousPage() {
        if (offset <= 0) {
            return;
        }
        int newOffset = offset - 10;
        int newCount = 10;
        if (newOffset < 0) {
            newCount = newOffset + 10;
            newOffset = 0;
        }

        loadList(listId, newOffset, newCount);
        if (!cancelled && loaded) {
            buildItems();
        } else if (loaded) {
            buildItems();
        } else {
            listId = previousListId;
            offset = previousOffset;
            itemCount = previousCount;
        }
        BaseCanvas.busy = false;
        return;
    }

    /**
     * Pops the last saved response and view, reloading pageState, listId and the paging fields
     * from that response's own "id" and paging children. Both stacks are popped even when
     * restoring throws.
     */
    private void restoreHistory() {
        if (historyLists.size() > 0) {
            try {
                currentResponse = (XmlNode) historyLists.lastElement();
                pageState = currentResponse.getValueOrDefault("ps", "");
                menu = (ScrollList) historyViews.lastElement();
                listId = currentResponse.findChild("id").getValue();
                parseList();
            } catch (Exception e1) {
            }
            historyLists.removeElementAt(historyLists.size() - 1);
            historyViews.removeElementAt(historyViews.size() - 1);
        }
    }

    /**
     * Uses the stored homepage when one exists; otherwise it fetches 20 items and stores the
     * encoded response only if the load completed. The list is rebuilt either way, so a failed
     * fetch shows whatever items held before, or the failure status when items is null.
     */
    public final void loadHomepage() {
        OnlineListView.statusText = "正在获取列表,请稍候";
        KeyedRecordStore store;
        byte[] data = (store = new KeyedRecordStore(AppState.storeName)).readRecord("homepage");
        store.close();
        if (data == null || data.length <= 0) {
            loadList("homepage", 0, 20);
            OnlineListView screen = this;
            if (screen.loaded && screen.currentResponse != null) {
                (store = new KeyedRecordStore(AppState.storeName)).saveRecord("homepage", Codec.encode(screen.currentResponse));
                store.close();
            }
        } else {
            currentResponse = Codec.decode(data);
            listId = "homepage";
            pageState = currentResponse.getValueOrDefault("ps", "");
            parseList();
        }
        buildItems();
        return;
    }

    /**
     * Overwrites the stored homepage with whatever response is current; nothing is written when
     * there is none.
     */
    public final void saveHomepage() {
        KeyedRecordStore store;
        if (currentResponse != null) {
            (store = new KeyedRecordStore(AppState.storeName)).saveRecord("homepage", Codec.encode(currentResponse));
            store.close();
        }
        return;
    }

    /**
     * Rechecks the selected row's order without the payment-failure toast.
     */
    public final void reloadCurrent() {
        resolveSelected(false);
    }

    /**
     * Presses only move the list selection, and only when no popup or browser is open; every other
     * key acts on release.
     */
    public final void keyPressed(int key) {
        if (topMenu.visible || songMenu.visible) {
            return;
        }
        if (browser.visible) {
            return;
        }
        if (menu != null) {
            switch (key) {
                case -2:
                    menu.selectNext();
                    break;
                case -1:
                    menu.selectPrevious();
                    break;
            }
        }
    }

    /**
     * Input goes to the first open layer: song popup, top menu, then ringtone browser. Otherwise
     * global player and navigation keys are handled, and the remaining keys act on the list when
     * one exists.
     */
    public final void keyReleased(int key) {
        if (songMenu.visible) {
            songMenu.handleKey(key);
            return;
        } else if (topMenu.visible) {
            topMenu.handleKey(key);
            return;
        }

        if (browser.visible) {
            switch (key) {
                case -7:
                    browser.visible = false;
                    break;
                case -5:
                    browser.openSelected();
                    break;
                case -2:
                    browser.selectNext();
                    break;
                case -1:
                    browser.selectPrevious();
                    break;
            }
            return;
        }
        switch (key) {
            case Canvas.KEY_NUM0:
                // Play mode cycles 1, 2, 3, 4 and back to 1, and the choice is saved with the
                // configuration.
                if (++MusicPlayer.playMode > 4) {
                    MusicPlayer.playMode = 1;
                }
                switch (MusicPlayer.playMode) {
                    case 1:
                        Toast.show("切换到 单曲循环", 30);
                        break;
                    case 2:
                        Toast.show("切换到 顺序播放", 30);
                        break;
                    case 3:
                        Toast.show("切换到 列表循环", 30);
                        break;
                    case 4:
                        Toast.show("切换到 随机播放", 30);
                        break;
                }
                AppState.saveConfig();
                break;
            case -3:
                AppState.playerModule.onShow();
                break;
            case -22:
            case Canvas.KEY_NUM6:
                // In mode 1 the next key steps the index itself, wrapping from the last song to 0,
                // and plays that track; other modes leave the choice to playNext.
                if (MusicPlayer.playMode == 1) {
                    if (MusicPlayer.playIndex >= MusicPlayer.playlist.songs.length - 1) {
                        MusicPlayer.playIndex = 0;
                    } else {
                        MusicPlayer.playIndex++;
                    }
                    AppState.playerModule.playTrack(MusicPlayer.playIndex);
                } else {
                    AppState.playerModule.playNext();
                }
                break;
            case -20:
            case Canvas.KEY_NUM5:
                // Online playback toggles the stream unless it has failed. Local playback pauses,
                // resumes an existing player, or starts playback when there is no player.
                if (AppState.playerModule.online) {
                    if (!AppState.playerModule.stream.failed) {
                        if (AppState.playerModule.playing) {
                            AppState.playerModule.stream.pause();
                        } else {
                            AppState.playerModule.stream.resume();
                            break;
                        }
                    }
                } else if (AppState.playerModule.playing) {
                    AppState.playerModule.pausePlayback();
                } else if (MusicPlayer.player != null) {
                    AppState.playerModule.resumePlayback();
                    break;
                } else {
                    AppState.playerModule.startPlayback();
                }
                break;
            case Canvas.KEY_NUM4:
                AppState.playerModule.playPrevious();
                break;
            case -21:
                AppState.playerModule.playPrevious();
                break;
            case -4:
                AppState.searchPage.onShow();
                break;
            case -6:
                // The top menu is rebuilt on every open. The open entry appears only when there is
                // no list, the selection is out of range, or the selected row's class is not
                // exactly OnlineSongItem, checked against a throwaway instance.
                OnlineListView screen = this;
                topMenu = new ListMenu();
                OnlineSongItem probe = new OnlineSongItem();
                if (screen.menu == null || screen.menu.items.size() <= screen.menu.selectedIndex || !(screen.menu.items.elementAt(screen.menu.selectedIndex)).getClass().equals(probe.getClass())) {
                    MenuItem openItem;
                    (openItem = new MenuItem()).setText("打开");
                    openItem.setAction(new OpenSelectedAction(screen));
                    screen.topMenu.addItem(openItem);
                }
                MenuItem refreshItem;
                (refreshItem = new MenuItem()).setText("刷新列表");
                refreshItem.setAction(new OnlineListRefreshAction(screen));
                screen.topMenu.addItem(refreshItem);
                MenuItem prevItem;
                (prevItem = new MenuItem()).setText("上一页(3)");
                prevItem.setAction(new ListPrevPageAction(screen));
                screen.topMenu.addItem(prevItem);
                MenuItem nextItem;
                (nextItem = new MenuItem()).setText("下一页(9)");
                nextItem.setAction(new ListNextPageAction(screen));
                screen.topMenu.addItem(nextItem);
                MenuItem downloadItem;
                (downloadItem = new MenuItem()).setText("下载管理");
                downloadItem.setAction(new OpenDownloadManagerFromOnlineListAction());
                screen.topMenu.addItem(downloadItem);
                MenuItem exitItem;
                (exitItem = new MenuItem()).setText("退出");
                exitItem.setAction(new ExitAction());
                screen.topMenu.addItem(exitItem);
                topMenu.visible = true;
                return;
        }

        // Keys 3 and 9 turn pages on their own threads, so the network call does not block input
        // handling.
        if (menu != null) {
            switch (key) {
                case Canvas.KEY_NUM3:
                    new ListPrevPageThread(this).start();
                    break;
                case Canvas.KEY_NUM9:
                    new ListNextPageThread(this).start();
                    break;
                case -7:
                    // Back from the homepage shows the player. From other lists it restores the
                    // previous list when history exists, and otherwise reloads the homepage.
                    if (listId.equals("homepage")) {
                        AppState.playerModule.onShow();
                        break;
                    } else {
                        if (historyLists.size() <= 0) {
                            loadHomepage();
                            break;
                        }
                        restoreHistory();
                        buildItems();
                        break;
                    }
                case -5:
                    XmlNode node;
                    String type;
                    // The selected row is looked up in items by the list's selected index, so that
                    // index must match the items order. Folders open by id on a new thread, songs
                    // open a popup, "p" and "n" turn pages, and "a" and "x" do nothing.
                    if ((type = (node = items[menu.selectedIndex]).findChild("tp").getValue().trim().toLowerCase()).equals("f")) {
                        String id = node.findChild("id").getValue().trim();
                        new OpenListThread(this, id).start();
                    } else {
                        if (type.equals("s")) {
                            String id = node.findChild("id").getValue().trim();
                            String title = node.findChild("nm").getValue().trim();
                            Vector nodes = node.findChild("tps").findChildren("nd");
                            String singer = node.findChild("tps").findChild("snm").getValue();
                            // "lo" is either plain seconds or "m:ss": "3:45" gives 3 × 60 + 45 =
                            // 225, and a parse failure leaves 0.
                            int seconds = 0;
                            try {
                                String loText;
                                if ((loText = node.findChild("tps").findChild("lo").getValue()).indexOf(':') > 0) {
                                    seconds = Integer.parseInt(loText.substring(0, loText.indexOf(':'))) * 60 + Integer.parseInt(loText.substring(loText.indexOf(':') + 1, loText.length()));
                                } else {
                                    seconds = Integer.parseInt(loText);
                                }
                            } catch (Exception e) {
                            }
                            songMenu = new MenuList();
                            String playUrl = "";
                            boolean hasPlay = false;
                            // The action nodes under "tps" decide the popup entries; with several
                            // "pl" nodes, the last one's URL is used.
                            for (int idx = 0; idx < nodes.size(); idx++) {
                                if (((XmlNode) nodes.elementAt(idx)).getValueOrDefault("at", "").equals("pl")) {
                                    hasPlay = true;
                                    playUrl = ((XmlNode) nodes.elementAt(idx)).getValueOrDefault("url", "");
                                }
                            }
                            if (hasPlay) {
                                MenuItem playItem;
                                (playItem = new MenuItem()).setText("立即播放");
                                playItem.setImage(Images.iplayImage);
                                playItem.setAction(new QueueAddTask(title, playUrl, id, singer, seconds));
                                songMenu.addItem(playItem);
                                MenuItem addListItem;
                                (addListItem = new MenuItem()).setText("添加到列表");
                                addListItem.setImage(Images.sjImage);
                                // Play, add-to-list and favourite are offered only together, and
                                // only when a "pl" action exists.
                                addListItem.setAction(new ShowAddToListMenuAction(this, nodes, title, singer, id, seconds));
                                songMenu.addItem(addListItem);
                                MenuItem favItem;
                                (favItem = new MenuItem()).setText("收藏歌曲");
                                favItem.setImage(Images.iheartImage);
                                favItem.setAction(new AddFavoriteAction(nodes, title, singer, id, seconds));
                                songMenu.addItem(favItem);
                            }
                            boolean hasDownload = false;
                            boolean hasRingtone = false;
                            String ringtoneUrl = "";
                            // A "dl" node adds the download entry. An "rol" node opens the
                            // ringtone page in the browser with a client id appended, and the last
                            // "rol" URL wins; load errors are ignored, leaving the browser open.
                            for (int k2 = 0; k2 < nodes.size(); k2++) {
                                XmlNode entry;
                                if ((entry = (XmlNode) nodes.elementAt(k2)).getValueOrDefault("at", "").equals("dl")) {
                                    hasDownload = true;
                                }
                                if (entry.getValueOrDefault("at", "").equals("rol")) {
                                    hasRingtone = true;
                                    ringtoneUrl = entry.getValueOrDefault("url", "");
                                }
                            }
                            if (hasDownload) {
                                MenuItem downloadItem;
                                (downloadItem = new MenuItem()).setText("下载歌曲");
                                downloadItem.setImage(Images.idownImage);
                                downloadItem.setAction(new DownloadSongAction(this, id, singer));
                                songMenu.addItem(downloadItem);
                            }
                            if (hasRingtone) {
                                RingtoneDownloadTask ringtoneTask = new RingtoneDownloadTask(this, title, singer, id);
                                browser.setListener(ringtoneTask);
                                browser.clearPage();
                                browser.visible = true;
                                try {
                                    browser.loadUrl(new StringBuffer().append(ringtoneUrl).append("&ClientID=202").toString());
                                } catch (Exception e) {
                                }
                            }
                            // The popup is positioned and reset only when it has entries, 25
                            // pixels above the selected row.
                            if (songMenu != null && songMenu.items != null && songMenu.items.length > 0) {
                                songMenu.setPosition(60, menu.getSelectedY() - 25);
                                songMenu.reset();
                            }
                        } else if (!type.equals("a")) {
                            if (type.equals("p")) {
                                new ListPrevPageThread(this).start();
                            } else if (type.equals("n")) {
                                new ListNextPageThread(this).start();
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Asks OrderScreen about the selected row's name together with the search keyword. Result 1
     * builds a purchase popup with one entry per "n" node under the order info's "u", each
     * carrying its description and URL, then clears the shared order info. Result 2 shows a
     * failure toast only when retry is true. All errors are swallowed.
     */
    public final void resolveSelected(boolean retry) {
        try {
            String name = items[menu.selectedIndex].findChild("nm").getValue().trim();
            byte result;
            if ((result = AppState.orderScreen.checkOrder(searchKeyword, name)) == 1) {
                songMenu = new MenuList();
                Vector nodes = OrderScreen.orderInfo.findChild("u").findChildren("n");
                for (int idx = 0; idx < nodes.size(); idx++) {
                    XmlNode node = (XmlNode) nodes.elementAt(idx);
                    MenuItem item;
                    (item = new MenuItem()).setText(node.findChild("desc").getValue());
                    String url = node.findChild("url").getValue();
                    String desc = node.findChild("desc").getValue();
                    item.action = new PurchaseAction(this, url, name, desc, idx);
                    item.setImage(Images.idownImage);
                    songMenu.addItem(item);
                }
                OrderScreen.orderInfo = null;
                MenuList songMenuCopy = songMenu;
                ScrollList listCopy = menu;
                int offsetSum = 0;
                // The popup's y is the summed heights of rows 0 through the selected one, plus the
                // scroll offset, minus 25. For 30-pixel rows, selection 2 and offset -30: 90 - 30
                // - 25 = 35.
                for (int idx = 0; idx <= listCopy.selectedIndex; idx++) {
                    offsetSum += ((BaseItem) listCopy.items.elementAt(idx)).height;
                }
                songMenuCopy.setPosition(60, offsetSum + listCopy.scrollOffset - 25);
                songMenu.reset();
            } else if (result == 2) {
                if (retry) {
                    Toast.show("支付失败,如果您已正确完成支付,请稍后再重试", 50);
                }
            }
        } catch (Exception e) {
        }
        return;
    }

    /**
     * Presses go to an open popup first and then to the list; the result is always true.
     */
    public final boolean pointerPressed(int x, int y) {
        if (topMenu.visible) {
            topMenu.onPress(x, y);
            return true;
        } else if (songMenu.visible) {
            songMenu.onPress(x, y);
            return true;
        } else if (menu != null) {
            menu.onPointerPressed(y);
            return true;
        }
        return true;
    }

    /**
     * Releases matter only to open popups; the list ignores them.
     */
    public final boolean pointerReleased(int x, int y) {
        if (topMenu.visible) {
            topMenu.onRelease(x, y);
            return true;
        } else if (songMenu.visible) {
            songMenu.onRelease(x, y);
            return true;
        }

        if (menu != null) {
            return true;
        }
        return true;
    }

    /**
     * Drags scroll the list only when no popup is open.
     */
    public final boolean pointerDragged(int x, int y) {
        if (topMenu.visible || songMenu.visible) {
            return true;
        }

        if (menu != null) {
            menu.onPointerDragged(y);
            return true;
        }
        return true;
    }

    /**
     * Returns false only when a popup took the tap. The bottom 25 pixels act as soft keys: the
     * left 100 pixels send -6, which opens the top menu, and the right 100 send -7, which is back;
     * on screens narrower than 200 both can fire.
     */
    public final boolean handleTap(int x, int y) {
        if (topMenu.visible) {
            topMenu.onEdge(x, y);
            return false;
        } else if (songMenu.visible) {
            songMenu.onEdge(x, y);
            return false;
        }

        if (y > Images.screenHeight - 25) {
            if (x < 100) {
                keyReleased(-6);
            }
            if (x > Images.screenWidth - 100) {
                keyReleased(-7);
            }
        }

        // The header's last 183 pixels split into 37-pixel slots. With width 240, x 150 gives (150
        // - 57) / 37 = 2, the player, and x equal to the width gives 183 / 37 = 4, the search
        // page.
        if (y <= 30 && x >= Images.screenWidth - 183 && x <= Images.screenWidth) {
            switch ((x - (Images.screenWidth - 183)) / 37) {
                case 0:
                    AppState.playlistScreen.onShow();
                    break;
                case 1:
                    AppState.lyricsScreen.onShow();
                    break;
                case 2:
                    AppState.playerModule.onShow();
                    break;
                case 3:
                    AppState.onlineListView.onShow();
                    break;
                case 4:
                    AppState.searchPage.onShow();
                    break;
            }
        }

        // A tap on the selected row acts like the select key.
        if (menu != null && menu.isSelectedAt(y)) {
            keyReleased(-5);
        }
        return true;
    }
}

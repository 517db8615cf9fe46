/*
 * Implements the playlist screen of a phone music player. It shows either the library's fixed and
 * user playlists or the songs of one list, and it scans the device file system to rebuild the
 * all-music list. It also syncs user lists and favorites with a server through an XML request. The
 * two ScrollList views, currentView and currentPlaylist are static, so other classes can repoint
 * the screen with showPlaylist, showPlaylists and rebuildPlaylistView. Key and pointer handlers
 * turn input into navigation, playback commands or a popup menu; handleTap maps taps on the
 * soft-key strip onto the same key codes keyReleased already handles.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Font;

/**
 * Canvas for the playlist tab. While a popup menu or overlay is visible, it sends input there;
 * otherwise it acts on whichever of the two list views currentView points at.
 */
public final class PlaylistScreen extends BaseCanvas {

    /**
     * Row order is fixed by rebuildPlaylistView: indexes 0 to 4 are the built-in lists and user
     * lists start at 5. keyReleased depends on that order.
     */
    public static ScrollList playlistsView = new ScrollList();
    /**
     * Holds either playlistsView or songsView, compared by reference. It stays null until
     * rebuildPlaylistView or showPlaylists sets it, and handleTap dereferences it without a check.
     */
    public static ScrollList currentView = null;
    /**
     * Row 0 is always a header item, so song row i shows currentPlaylist.songs[i - 1]. Every
     * handler that maps a selection to a song subtracts one.
     */
    public static ScrollList songsView = new ScrollList();
    /**
     * The list whose songs songsView shows. loadMedia also checks it, so it can append rows live
     * while all music is being scanned.
     */
    public static SongList currentPlaylist = null;
    public SongPropertiesForm propertiesForm = null;
    TextInputForm listNameForm = null;
    public ListMenu popupMenu = new ListMenu();
    private MenuList overlay = new MenuList();
    private String currentPath = "";
    private int mediaCount = 0;
    private int folderCount = 0;
    /**
     * True only while refresh runs. paint draws the scan progress panel while it is set, and both
     * key handlers ignore input.
     */
    private boolean refreshing = false;
    /**
     * pointerReleased only forwards a release while this is positive. pointerPressed resets it to
     * 20 on every press.
     */
    private int pointerIdle = 20;
    private int pressX = 0;
    private int pressY = 0;

    /**
     * Draws, in order: the background, the tab strip, the active list, the soft keys, the scan
     * panel and the popup menu. The menu is drawn last so it covers everything else.
     */
    public final void paint() {

        BaseCanvas.resetClip();
        BaseCanvas.drawBackground();
        BaseCanvas.graphics.drawImage(Images.ttImage, Images.screenWidth, 0, graphics.TOP | graphics.RIGHT);
        // Clips to a strip starting at screenWidth - 183, the left edge of the tab row that
        // handleTap splits into 37-pixel tabs, so the selected-tab image only shows over the first
        // tab.
        BaseCanvas.setClipHorizontal((Images.screenWidth - 183), 35, 25);
        BaseCanvas.graphics.drawImage(Images.tabSelectedImage, Images.screenWidth, 0, graphics.TOP | graphics.RIGHT);
        BaseCanvas.resetClip();

        if (currentView == playlistsView) {
            // The list area starts at y = 29 and is screenHeight - 56 tall, which leaves the tab
            // row above and the soft-key strip below.
            playlistsView.paint(29, Images.screenWidth, Images.screenHeight - 56, graphics);
        }

        if (currentView == songsView) {
            songsView.paint(29, Images.screenWidth, Images.screenHeight - 56, graphics);
        }

        // Soft-key labels are skipped while a confirm dialog is up. The right-hand label changes
        // with the view, matching what -7 does in keyReleased.
        if (!ConfirmDialog.visible) {
            if (popupMenu.visible) {
                BaseCanvas.drawSoftKeys("菜单", "取消");
            } else {
                if (currentView == playlistsView) {
                    BaseCanvas.drawSoftKeys("菜单", "播放器");
                }
                if (currentView == songsView) {
                    BaseCanvas.drawSoftKeys("菜单", "上级列表");
                }
            }
        }

        if (refreshing) {
            BaseCanvas.drawPanel(0, Images.screenHeight - 100, Images.screenWidth, 70);
            BaseCanvas.graphics.setColor(Images.backgroundColor);
            BaseCanvas.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            // Long paths show only their last 25 characters after an ellipsis. For example, a
            // 40-character path is cut to substring(15, 40).
            if (currentPath.length() > 25) {
                // The x position (screenWidth - 240) / 2 + 10 centres a 240-pixel block. On a
                // 320-pixel screen the text starts at 50.
                TextRenderer.drawText(StringTable.labels[42] + " : ..." + currentPath.substring(currentPath.length() - 25, currentPath.length()), ((Images.screenWidth - 240) / 2 + 10), (Images.screenHeight - 80), 36, BaseCanvas.graphics);
            } else {
                TextRenderer.drawText(StringTable.labels[42] + " : " + currentPath, ((Images.screenWidth - 240) / 2 + 10), (Images.screenHeight - 80), 36, BaseCanvas.graphics);
            }

            TextRenderer.drawText(StringTable.labels[43] + " : " + folderCount, ((Images.screenWidth - 240) / 2 + 10), (Images.screenHeight - 60), 36, BaseCanvas.graphics);
            TextRenderer.drawText(StringTable.labels[44] + " : " + mediaCount, ((Images.screenWidth - 240) / 2 + 10), (Images.screenHeight - 40), 36, BaseCanvas.graphics);

        }

        popupMenu.paint(BaseCanvas.graphics);
    }

    /**
     * Refills playlistsView from SongLists, showing each list's song count as the subtitle. It
     * must run again after any list is added, removed or resized for the rows to match.
     */
    public static void rebuildPlaylistView() {
        playlistsView.items.removeAllElements();

        ListItem playQueueItem = new ListItem(SongLists.playQueue.listTitle, SongLists.playQueue.songs.length + "首");
        playQueueItem.icon = Images.iplayImage;
        playlistsView.items.addElement(playQueueItem);
        ListItem allMusicItem = new ListItem(SongLists.allMusic.listTitle, SongLists.allMusic.songs.length + "首");
        allMusicItem.icon = Images.imusicImage;
        playlistsView.items.addElement(allMusicItem);
        ListItem favoritesItem = new ListItem(SongLists.favorites.listTitle, SongLists.favorites.songs.length + "首");
        favoritesItem.icon = Images.iheartImage;
        playlistsView.items.addElement(favoritesItem);
        ListItem downloadsItem = new ListItem(SongLists.downloads.listTitle + "(" + AppState.downloadManager.tasks.length + "个下载任务)", SongLists.downloads.songs.length + "首");
        downloadsItem.icon = Images.idownImage;
        playlistsView.items.addElement(downloadsItem);
        // The ringtones row is added but hidden. It still takes index 4, so user lists begin at
        // index 5 whether or not it is shown.
        BaseItem ringtonesItem = new ListItem(SongLists.ringtones.listTitle, SongLists.ringtones.songs.length + "首");
        ringtonesItem.icon = Images.imusicImage;
        ringtonesItem.visible = false;
        playlistsView.items.addElement(ringtonesItem);

        // User lists are added in the same order as SongLists.userLists. That is why
        // playlistsView.selectedIndex - 5 indexes straight into that array.
        for (int i = 0; i < SongLists.userLists.length; i++) {
            ListItem userListItem = new ListItem(SongLists.userLists[i].listTitle, SongLists.userLists[i].songs.length + "首");
            userListItem.icon = Images.istarImage;
            playlistsView.items.addElement(userListItem);
        }
        // Sets the view only on first use, so a rebuild made while the user is inside a song list
        // does not pull them out of it.
        if (currentView == null) {
            currentView = playlistsView;
        }
    }

    public static void showPlaylists() {
        currentView = playlistsView;
    }

    /**
     * Rebuilds songsView for the given list: one header row, then one row per song with an icon
     * for playing, liked or plain. A null list leaves the view unchanged.
     */
    public static void showPlaylist(SongList sl) {
        if (sl == null) {
            return;
        }
        // The selection resets to the header only when switching to a different list. Rebuilding
        // the same list, for example after a scan, keeps the user's place.
        if (currentPlaylist != sl) {
            songsView.selectedIndex = 0;
        }
        currentPlaylist = sl;
        songsView.items.removeAllElements();
        BaseItem headerItem = new HeaderItem();
        // The downloads list gets a header that leads to the download manager, showing the task
        // count. All other lists get a header that keyReleased uses to start shuffled playback.
        if (currentPlaylist == SongLists.downloads) {
            headerItem.title = "下载任务:" + AppState.downloadManager.tasks.length;
            headerItem.subtitle = "下载管理";
        } else {
            headerItem.title = sl.listTitle;
            headerItem.subtitle = "随机播放";
        }
        songsView.items.addElement(headerItem);

        for (int i = 0; i < currentPlaylist.songs.length; i++) {
            Song s = currentPlaylist.songs[i];
            BaseItem songItem = new SongItem(s.title, s.artist);
            // The playing song is matched by reference here. The playing icon takes priority over
            // the liked icon.
            if (s == AppState.playerModule.currentSong) {
                songItem.icon = Images.iplayImage;
            } else if (s.liked) {
                songItem.icon = Images.iieImage;
            } else {
                songItem.icon = Images.imusicbImage;
            }
            songsView.items.addElement(songItem);
        }
        // Clamps a kept selection to the rebuilt list. For example, with index 8 kept and the list
        // down to 5 songs (6 rows), the selection becomes 5.
        if (songsView.selectedIndex >= songsView.items.size()) {
            songsView.selectedIndex = songsView.items.size() - 1;
        }

    }

    /**
     * Updates song row icons in place, without rebuilding the rows, after the playing song or a
     * like changes. It assumes songsView still shows currentPlaylist.
     */
    public static void refreshPlayingMarks() {
        // Starts at 1 to skip the header. It stops at whichever runs out first, the rows or the
        // songs, so a list that has changed size cannot index past either.
        for (int i = 1; i < songsView.items.size() && i <= currentPlaylist.songs.length; i++) {
            if (currentPlaylist.songs[i - 1].liked) {
                ((BaseItem) songsView.items.elementAt(i)).icon = Images.iieImage;
            } else {
                ((BaseItem) songsView.items.elementAt(i)).icon = Images.imusicbImage;
            }
            // Applied after the liked or plain icon so that it overrides it, as in showPlaylist.
            // Here the comparison uses equals instead of reference identity.
            if (AppState.playerModule.currentSong.equals(currentPlaylist.songs[i - 1])) {
                ((BaseItem) songsView.items.elementAt(i)).icon = Images.iplayImage;
            }
        }
    }

    /**
     * Rescans every root path and rebuilds the all-music list. A quick scan reads only the files
     * directly inside each root; a full scan walks every subfolder. Playback of the current file
     * is stopped first.
     */
    public final void refresh(boolean quickScan) {
        mediaCount = 0;
        folderCount = 0;
        currentPath = "";
        if (AppState.playerModule.playing) {
            AppState.playerModule.unloadCurrent();
            AppState.playerModule.closeLocalPlayer();
        }
        // All music is emptied before the scan because loadMedia only appends. If the screen is
        // showing that list, its rows are cleared too so that live-added rows start from an empty
        // view.
        SongLists.allMusic.songs = new Song[0];
        if (currentView == songsView && currentPlaylist == SongLists.allMusic) {
            songsView.items.removeAllElements();
            songsView.selectedIndex = 0;
            songsView.scrollOffset = 0;
        }
        // Set before the loop and cleared in finally, so input is unlocked and the progress panel
        // disappears even if the scan throws.
        refreshing = true;
        int i = 0;
        try {
            for (i = 0; i < AppState.rootPaths.length; ++i) {
                if (quickScan) {
                    loadMedia(AppState.rootPaths[i], false);
                } else {
                    loadMedia(AppState.rootPaths[i], true);
                }
            }
            // Inside the try, so the song store is only saved when every root is scanned without
            // an exception. The list and config saves below run in every case.
            SongLists.saveSongs();
        } catch (Exception ex) {
        } finally {
            refreshing = false;
        }
        SongLists.saveAllLists();
        AppState.saveConfig();
        rebuildPlaylistView();
        // Re-renders the open song list so its rows reflect the rescanned library.
        if (currentView == songsView) {
            showPlaylist(currentPlaylist);
        }
    }

    /**
     * Used for every recursive step. Because it always passes true, a full scan reaches every
     * depth. A quick scan never gets here for folders, because it only recurses on entries that
     * are not folders.
     */
    private void loadMedia(String path) {
        loadMedia(path, true);
    }

    /**
     * Walks one path. A path ending in "/" is treated as a folder and each entry in it is visited.
     * An .mp3, .aac or .m4a file becomes a Song merged into the library and added to all music.
     * Any exception is swallowed, so one unreadable entry does not stop the scan.
     */
    private void loadMedia(String path, boolean includeFolders) {
        try {
            // if it is directory
            if (path.endsWith("/")) {
                // files and directories inside directory
                folderCount++;
                // Counted and shown in the progress panel before the existence check, so a missing
                // folder still adds to folderCount.
                currentPath = path;
                // get file with given path
                FileConnection fconn = (FileConnection) Connector.open(path);
                try {
                    // if any file exists with given path
                    if (!fconn.exists()) {
                        return;
                    }
                    Enumeration entries = fconn.list();
                    while (entries.hasMoreElements()) {
                        String nextName = (String) entries.nextElement();
                        // With includeFolders false, entries ending in "/" are skipped, so only
                        // the files directly in this folder are read.
                        if (includeFolders) {//contain all folder
                            loadMedia(path + nextName);

                        } else if (!nextName.endsWith("/")) {
                            loadMedia(path + nextName);
                        }
                    }
                } finally {
                    // Closed in finally, so the connection is released even when the early return
                    // above runs or a child visit throws.
                    fconn.close();
                }
                // Runs once per folder after its whole subtree is done, to free the objects
                // created while listing it.
                System.gc();
            } else if (path.toLowerCase().trim().endsWith(".mp3")
                    || path.toLowerCase().trim().endsWith(".aac")
                    || path.toLowerCase().trim().endsWith(".m4a")) {
                // files in cache folders are skipped
                if (path.toLowerCase().indexOf("cache") >= 0) {
                    // The check is case-insensitive and matches anywhere in the full path, so a
                    // folder or file name containing the word also excludes the file.
                    return;
                }
                Song song = new Song();
                song.setFilePath(path);
                if (AppState.readTags) {
                    song.readId3Tags();
                }
                // The returned Song, not the new one, is shown and added. That way, songs already
                // in the library keep their existing instance and data.
                Song songInList = SongLists.addSongMerged(song, false);
                // Adds a row live only when the user is viewing all music. refresh cleared that
                // view beforehand, so rows are not doubled.
                if (currentPlaylist == SongLists.allMusic) {
                    BaseItem songItem = new SongItem(songInList.title, songInList.artist);
                    songItem.icon = Images.imusicbImage;
                    songsView.items.addElement(songItem);
                }

                SongLists.allMusic.insertSong(songInList, false, false);
                mediaCount++;
            }
        } catch (IOException ioe) {
        } catch (java.lang.SecurityException se1) {
        } catch (Exception ex) {
        }
    }

    /**
     * Builds an incremental sync request. It contains the library version plus one entry per user
     * list, with the favorites entry last. Only lists marked updated carry their escaped name and
     * the ids of their songs.
     */
    public static void buildSyncRequest() {
        XmlNode request = new XmlNode();
        request.setName("c");
        request.addNamedChild("k", "syncmusic");
        XmlNode listsNode = new XmlNode();
        listsNode.setName("lis");
        listsNode.addNamedChild("ver", SongLists.version);
        for (int i = 0; i < SongLists.userLists.length; i++) {
            XmlNode list = new XmlNode();
            list.setName("li");
            list.addNamedChild("id", SongLists.userLists[i].serverId);
            list.addNamedChild("ver", SongLists.userLists[i].version);
            list.addNamedChild("img", " ");
            // Lists that are not marked updated send only id, version and image. This presumably
            // lets the server tell which lists changed on the device.
            if (SongLists.userLists[i].updated) {
                list.addNamedChild("nm", XmlEscaper.escapeXml(SongLists.userLists[i].listTitle));
                XmlNode slist = new XmlNode();
                slist.setName("sc");
                for (int j = 0; j < SongLists.userLists[i].songs.length; j++) {
                    // Songs with an empty songId are left out, so only songs that have a server id
                    // are listed.
                    if(SongLists.userLists[i].songs[j].songId.length()>0){
                    XmlNode songChild = new XmlNode();
                    songChild.setName("s");
                    songChild.addNamedChild("id", SongLists.userLists[i].songs[j].songId);
                    slist.addChild(songChild);
                    }
                }
                list.addChild(slist);
            }
            listsNode.addChild(list);
        }

        XmlNode favorites = new XmlNode();
        favorites.setName("li");
        favorites.addNamedChild("id", SongLists.favorites.serverId);
        favorites.addNamedChild("ver", SongLists.favorites.version);
        favorites.addNamedChild("img", " ");
        if (SongLists.favorites.updated) {
            favorites.addNamedChild("nm", XmlEscaper.escapeXml(SongLists.favorites.listTitle));
            XmlNode slist = new XmlNode();
            slist.setName("sc");
            for (int j = 0; j < SongLists.favorites.songs.length; j++) {
                if (SongLists.favorites.songs[j].songId.length() > 0) {
                    XmlNode songChild = new XmlNode();
                    songChild.setName("s");
                    songChild.addNamedChild("id", SongLists.favorites.songs[j].songId);
                    slist.addChild(songChild);
                }
            }
            favorites.addChild(slist);
        }

        listsNode.addChild(favorites);
        request.addChild(listsNode);
        handleSyncResponse(request);
    }

    /**
     * Builds a request with library version "0" and no lists. It goes through the same exchange as
     * an incremental sync.
     */
    public static void buildFullSyncRequest() {
        XmlNode request = new XmlNode();
        request.setName("c");
        request.addNamedChild("k", "syncmusic");
        XmlNode listsNode = new XmlNode();
        listsNode.setName("lis");
        listsNode.addNamedChild("ver", "0");
        request.addChild(listsNode);
        handleSyncResponse(request);
    }

    /**
     * Sends the request and applies the reply. It checks login first, then the request, the cancel
     * flag and the "ok" status. Then each returned list is merged: id "1" updates favorites; other
     * ids update a matching user list or append a new one. Finally everything is saved and a
     * summary dialog is shown. progress goes from 0 to 60 to 90 to 100, and busy is cleared on
     * every path by the finally block.
     */
    private static void handleSyncResponse(XmlNode request) {
        try {
            ServerConfig.clearCache();
            BaseCanvas.busy = true;
            BaseCanvas.progress = 0;
            BaseCanvas.cancelled = false;

            // If login fails, the account screen is opened with this screen as its parent, and the
            // sync stops without sending anything.
            if (!AccountScreen.login(false)) {
                BaseCanvas.busy = false;
                ServerConfig.clearCache();
                Images.backgroundImage = loadImage("/img/bg.jpg");
                AppState.accountScreen.parentScreen = AppState.playlistScreen;
                AppState.accountScreen.onShow();
                AppState.accountScreen.state = 0;
                return;
            }

            AppState.syncStarted = true;
            ServerConfig.useSyncServer();
            XmlNode response = ServerConfig.requestCached(request, false, null);
            // The cancel flag is only checked after the request returns, so a cancel cannot
            // interrupt the request itself.
            if (BaseCanvas.cancelled) {
                BaseCanvas.busy = false;
                return;
            }
            BaseCanvas.progress = 60;
            XmlNode srsh = response.findChild("srsh");
            // The status is compared after trimming and in lower case. Any other value is shown to
            // the user as a toast and the sync stops.
            if (!srsh.findChild("sc").getValue().trim().toLowerCase().equals("ok")) {
                Toast.show(srsh.findChild("sc").getValue(), 50);
                BaseCanvas.busy = false;
                return;
            }
            response.findChild("ps").getValue();
            if (response.findChild("lis") == null) {
                BaseCanvas.busy = false;
                return;
            }
            SongLists.version = response.findChild("lis").findChild("ver").getValue();

            // The list counts come from the ln node and the song counts from sn, with a missing
            // value read as "0". They are only used in the final dialog.
            int nAdd = Integer.parseInt(response.findChild("lis").findChild("ln").getValueOrDefault("an", "0"));
            int nDel = Integer.parseInt(response.findChild("lis").findChild("ln").getValueOrDefault("dn", "0"));
            int sAdd = Integer.parseInt(response.findChild("lis").findChild("sn").getValueOrDefault("an", "0"));
            int sDel = Integer.parseInt(response.findChild("lis").findChild("sn").getValueOrDefault("dn", "0"));
            Vector lists = response.findChild("lis").findChildren("li");
            for (int i = 0; i < lists.size(); i++) {
                XmlNode listNode = (XmlNode) lists.elementAt(i);
                String listId = listNode.findChild("id").getValue();
                String listName = listNode.findChild("nm").getValue();
                System.gc();
                if (listId.equals("1")) {
                    SongLists.favorites.version = listNode.findChild("ver").getValue();
                    SongLists.favorites.updated = false;
                    if (listNode.findChild("sc") != null) {
                        SongLists.favorites.parse(listNode.findChild("sc").getValue());
                    }
                } else {
                    boolean foundList = false;
                    for (int k = 0; k < SongLists.userLists.length; k++) {
                        // A local list matches if it has this server id, or if it has the same
                        // title and serverId "-1". In the second case the list takes the server's
                        // id, so later syncs match it by id.
                        if (SongLists.userLists[k].serverId.equals(listId) || (SongLists.userLists[k].listTitle.equals(listName) && SongLists.userLists[k].serverId.equals("-1"))) {
                            SongLists.userLists[k].serverId = listId;
                            SongLists.userLists[k].version = listNode.findChild("ver").getValue();
                            SongLists.userLists[k].listTitle = listName;
                            SongLists.userLists[k].updated = false;
                            if (listNode.findChild("sc") != null) {
                                SongLists.userLists[k].parse(listNode.findChild("sc").getValue());
                            }
                            foundList = true;
                            break;
                        }
                    }
                    // A server list with no local match is appended as a new list that has the
                    // server name as both title and key. The lists are saved right away.
                    if (!foundList) {
                        SongList[] newLists = new SongList[SongLists.userLists.length + 1];
                        System.arraycopy(SongLists.userLists, 0, newLists, 0, SongLists.userLists.length);
                        SongLists.userLists = newLists;
                        SongLists.userLists[SongLists.userLists.length - 1] = new SongList();
                        SongLists.userLists[SongLists.userLists.length - 1].listTitle = listName;
                        SongLists.userLists[SongLists.userLists.length - 1].listKey = listName;
                        SongLists.userLists[SongLists.userLists.length - 1].serverId = listId;
                        SongLists.userLists[SongLists.userLists.length - 1].version = listNode.findChild("ver").getValue();
                        SongLists.userLists[SongLists.userLists.length - 1].updated = false;
                        if (listNode.findChild("sc") != null) {
                            SongLists.userLists[SongLists.userLists.length - 1].parse(listNode.findChild("sc").getValue());
                        }
                        SongLists.saveAllLists();
                    }
                }
                // Spreads the range 60 to 90 over the returned lists. For example, with 3 lists
                // the value reaches 70, 80 and then 90.
                BaseCanvas.progress = 60 + 30 * (i + 1) / lists.size();
            }
            // Reindexes and saves after all lists are merged, so that songs parsed into several
            // lists are stored together.
            SongLists.reindexSongs();
            SongLists.saveSongs();
            BaseCanvas.progress = 90;
            SongLists.saveAllLists();
            BaseCanvas.progress = 100;
            rebuildPlaylistView();
            currentView = playlistsView;
            BaseCanvas.busy = false;
            ConfirmDialog.show("同步列表成功!"
                    + "\n更新列表总量:" + (nAdd + nDel)
                    + "\n添加列表:" + nAdd + "\n清除列表:" + nDel
                    + "\n更新歌曲总量:" + (sAdd + sDel)
                    + "\n添加歌曲:" + sAdd + "\n清除歌曲:" + sDel,
                    "确认", "");
            ConfirmDialog.isConfirmed();
        } catch (Exception ex) {
        } finally {
            BaseCanvas.busy = false;
        }
    }

    /**
     * Handles only navigation on key press: up and down in either view, plus ten-row jumps with
     * keys 9 (57) and 3 (51) in the song view. Actions wait for keyReleased.
     */
    public final void keyPressed(int keyCode) {
        if (refreshing) {
            return;
        }
        if (popupMenu.visible) {
            return;
        }
        if (overlay.visible) {
            return;
        }
        if (currentView == playlistsView) {
            switch (keyCode) {
                case -2:
                    playlistsView.selectNext();
                    return;
                case -1:
                    playlistsView.selectPrevious();
                    return;
            }
            return;
        } else if (currentView == songsView) {
            switch (keyCode) {
                case -2:
                    songsView.selectNext();
                    return;
                case -1:
                    songsView.selectPrevious();
                    return;
                case 57:
                    // Jumps ten rows down and moves the view up by 250 pixels (ten 25-pixel rows).
                    // For example, index 5 in a 12-row list becomes 11, and scrollOffset 0 becomes
                    // -250, then is clamped to 270 - 12 * 25 = -30.
                    songsView.selectedIndex += 10;
                    if (songsView.selectedIndex >= songsView.items.size()) {
                        songsView.selectedIndex = songsView.items.size() - 1;
                    }
                    songsView.scrollOffset -= 250;
                    if (songsView.scrollOffset < 270 - songsView.items.size() * 25) {
                        songsView.scrollOffset = 270 - songsView.items.size() * 25;
                    }
                    // For lists shorter than the area, the lower bound above is positive, so this
                    // clamp pins them to the top.
                    if (songsView.scrollOffset > 0) {
                        songsView.scrollOffset = 0;
                    }
                    return;
                case 51:
                    // Mirrors key 9. The selection stops at the header, and the offset is capped
                    // at 0 so the view cannot scroll above the first row.
                    songsView.selectedIndex -= 10;
                    if (songsView.selectedIndex < 0) {
                        songsView.selectedIndex = 0;
                    }
                    songsView.scrollOffset += 250;
                    if (songsView.scrollOffset > 0) {
                        songsView.scrollOffset = 0;
                    }
                    return;
            }
            return;
        }
    }

    /**
     * Runs every action. An open popup or overlay gets the key first. Then keys that work in both
     * views are handled: next, previous, play/pause, lyrics, search and play mode. After that,
     * keys specific to the current view are handled.
     */
    public final void keyReleased(int keyCode) {
        if (refreshing) {
            return;
        }
        if (popupMenu.visible) {
            popupMenu.handleKey(keyCode);
            return;
        }
        if (overlay.visible) {
            overlay.handleKey(keyCode);
            return;
        }

        // These cases use break, not return, so they go on to the view switch below. None of their
        // codes appears there, so each one acts only once.
        switch (keyCode) {
            case -22:
            case 54:
                AppState.playerModule.playNext();
                break;
            case -21:
            case 52:
                AppState.playerModule.playPrevious();
                break;
            case -20:
            case 53:
                // Online playback pauses or resumes the stream, unless the stream has failed.
                // Local playback pauses, resumes an existing player, or starts a new one when
                // MusicPlayer.player is null.
                if (AppState.playerModule.online) {
                    if (!AppState.playerModule.stream.failed) {
                        if (AppState.playerModule.playing) {
                            AppState.playerModule.stream.pause();
                        } else {
                            AppState.playerModule.stream.resume();
                        }
                    }
                } else {
                    if (AppState.playerModule.playing) {
                        AppState.playerModule.pausePlayback();
                    } else if (MusicPlayer.player != null) {
                        AppState.playerModule.resumePlayback();
                    } else {
                        AppState.playerModule.startPlayback();
                    }
                }
                break;
            case -4:
                AppState.lyricsScreen.onShow();
                break;
            case -3:
                AppState.searchPage.onShow();
                break;
            case 48:
                // Cycles the play mode 1, 2, 3, 4, then back to 1. It shows the new mode in a
                // toast and saves it to the config.
                MusicPlayer.playMode++;
                if (MusicPlayer.playMode > 4) {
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
                    default:
                        break;
                }
                AppState.saveConfig();
                break;

        }

        if (currentView == playlistsView) {
            switch (keyCode) {
                case -7:
                    AppState.playerModule.onShow();
                    return;
                // -6 is the code handleTap sends for the left soft-key area. The menu is rebuilt
                // on each press, so the delete and rename items reflect the current selection.
                case -6:
                {
                PlaylistScreen playlistScreen = this;
                popupMenu = new ListMenu();

                MenuItem openItem = new MenuItem();
                openItem.setText("打开");
                openItem.setAction(new OpenListAction(playlistScreen));
                playlistScreen.popupMenu.addItem(openItem);
                                

                MenuItem newListItem = new MenuItem();
                newListItem.setText("新建列表");
                newListItem.setAction(new NewListAction(playlistScreen));
                playlistScreen.popupMenu.addItem(newListItem);

                MenuItem clearListItem = new MenuItem();
                clearListItem.setText("清空列表");
                clearListItem.setAction(new ClearListAction());
                playlistScreen.popupMenu.addItem(clearListItem);

                // Delete and rename are offered only from index 5 on, where user lists start, so
                // the built-in lists cannot be removed or renamed.
                if (playlistsView.selectedIndex >= 5 && playlistsView.selectedIndex <= playlistsView.items.size()) {
                    MenuItem deleteListItem = new MenuItem();
                    deleteListItem.setText("删除列表");
                    deleteListItem.setAction(new DeleteListAction());
                    playlistScreen.popupMenu.addItem(deleteListItem);
                    MenuItem renameItem = new MenuItem();
                    renameItem.setText("重命名");
                    renameItem.setAction(new ShowEditorAction(playlistScreen));
                    playlistScreen.popupMenu.addItem(renameItem);
                }

                // A parent item with a no-op action that only groups its two child items.
                MenuItem syncItem = new MenuItem();
                syncItem.setText("同步列表");
                syncItem.setAction(new NoOpAction());
                MenuItem syncToCloudItem = new MenuItem();
                syncToCloudItem.setText("同步到云端");
                
                syncToCloudItem.setAction(new StartPlaylistSyncAction(playlistScreen));
                syncItem.addChild(syncToCloudItem);

                MenuItem restoreItem = new MenuItem();
                restoreItem.setText("从云端还原");

                restoreItem.setAction(new StartRestoreListAction(playlistScreen));
                syncItem.addChild(restoreItem);
                playlistScreen.popupMenu.addItem(syncItem);

                MenuItem scanItem = new MenuItem();
                scanItem.setText("扫描歌曲");
                scanItem.setAction(new NoOpAction());
                MenuItem quickScanItem = new MenuItem();
                quickScanItem.setText("快速扫描");
                quickScanItem.setAction(new QuickScanAction(playlistScreen));

                scanItem.addChild(quickScanItem);

                MenuItem fullScanItem = new MenuItem();
                fullScanItem.setText("完整扫描");
                fullScanItem.setAction(new FullScanAction(playlistScreen));

                scanItem.addChild(fullScanItem);
                playlistScreen.popupMenu.addItem(scanItem);

                MenuItem downloadManagerItem = new MenuItem();
                downloadManagerItem.setText("下载管理");
                downloadManagerItem.setAction(new OpenDownloadManagerAction());
                playlistScreen.popupMenu.addItem(downloadManagerItem);

                MenuItem exitItem = new MenuItem();
                exitItem.setText("退出");
                exitItem.setAction(new ExitAction());
                playlistScreen.popupMenu.addItem(exitItem);
                popupMenu.visible = true;
                return;
                }
                        
            // Opens the selected list in songsView. Indexes 0 to 4 are the fixed rows of
            // rebuildPlaylistView; higher indexes map to userLists[index - 5] when they are in
            // range.
            case -5:
                int countUserList = SongLists.userLists.length;
                switch (playlistsView.selectedIndex) {
                    case 0:
                        showPlaylist(SongLists.playQueue);
                        currentView = songsView;
                        return;
                    case 1:
                        showPlaylist(SongLists.allMusic);
                        currentView = songsView;
                        return;
                    case 2:
                        showPlaylist(SongLists.favorites);
                        currentView = songsView;
                        return;
                    case 3:
                        showPlaylist(SongLists.downloads);
                        currentView = songsView;
                        return;
                    case 4:
                        showPlaylist(SongLists.ringtones);
                        currentView = songsView;
                        return;
                    default:
                        if (countUserList <= 0) {
                            return;
                        }
                        if (playlistsView.selectedIndex >= 5) {
                            if (playlistsView.selectedIndex < countUserList + 5) {
                                showPlaylist(SongLists.userLists[playlistsView.selectedIndex - 5]);
                                currentView = songsView;
                            }
                        }
                }
                return;
        }
        } else if (currentView == songsView) {
            switch (keyCode) {
                // -7 is the right soft-key code from handleTap. In this view it returns to the
                // playlists view.
                case -7:
                    currentView = playlistsView;
                    break;
                case -6:
                    {
                    PlaylistScreen playlistScreen = this;
                    popupMenu = new ListMenu();
                    // Song actions are offered only when a song row is selected, not the header at
                    // index 0.
                    if (songsView.selectedIndex > 0) {
                        MenuItem songActionsItem = new MenuItem();
                        songActionsItem.setText("歌曲操作");
                        songActionsItem.setAction(new NoOpAction());
                        MenuItem addToListItem = new MenuItem();
                        addToListItem.setText("添加到");
                        addToListItem.setAction(new AddToListAction());
                        songActionsItem.addChild(addToListItem);

                        // The favorite action is not offered inside the favorites list.
                        if (currentPlaylist != SongLists.favorites) {
                            MenuItem favoriteItem = new MenuItem();
                            favoriteItem.setText("收藏歌曲");
                            favoriteItem.setAction(new FavoriteSongAction());
                            songActionsItem.addChild(favoriteItem);
                        }

                        MenuItem removeItem = new MenuItem();
                        removeItem.setText("移出列表");
                        removeItem.setAction(new RemoveSongAction());
                        songActionsItem.addChild(removeItem);

                        MenuItem editItem = new MenuItem();
                        editItem.setText("修改歌曲属性");
                        editItem.setAction(new EditFormOpener(playlistScreen));
                        songActionsItem.addChild(editItem);

                        MenuItem pageUpItem = new MenuItem();
                        pageUpItem.setText("上一屏(3)");
                        pageUpItem.setAction(new PageUpAction());
                        songActionsItem.addChild(pageUpItem);

                        MenuItem pageDownItem = new MenuItem();
                        pageDownItem.setText("下一屏(9)");
                        pageDownItem.setAction(new ScrollDownAction());
                        songActionsItem.addChild(pageDownItem);
                        playlistScreen.popupMenu.addItem(songActionsItem);
                    }

                    // The child item for the current MusicPlayer.playMode is marked selected, so
                    // the menu shows which of the four modes is active.
                    MenuItem playModeItem = new MenuItem();
                    playModeItem.setText("播放模式(0)");
                    playModeItem.setAction(new NoOpAction());
                    {
                        MenuItem repeatOneItem = new MenuItem();
                        repeatOneItem.setText("单曲循环");
                        if (MusicPlayer.playMode == 1) {
                            repeatOneItem.selected = true;
                        }
                        repeatOneItem.setAction(new PlaylistRepeatOneModeAction());
                        playModeItem.addChild(repeatOneItem);

                        MenuItem sequentialItem = new MenuItem();
                        sequentialItem.setText("顺序播放");
                        if (MusicPlayer.playMode == 2) {
                            sequentialItem.selected = true;
                        }
                        sequentialItem.setAction(new PlaylistInOrderModeAction());
                        playModeItem.addChild(sequentialItem);

                        MenuItem repeatListItem = new MenuItem();
                        repeatListItem.setText("列表循环");
                        if (MusicPlayer.playMode == 3) {
                            repeatListItem.selected = true;
                        }
                        repeatListItem.setAction(new PlaylistRepeatListModeAction());
                        playModeItem.addChild(repeatListItem);

                        MenuItem shuffleItem = new MenuItem();
                        shuffleItem.setText("随机播放");
                        
                        if (MusicPlayer.playMode == 4) {
                            shuffleItem.selected = true;
                        }
                        shuffleItem.setAction(new PlaylistShuffleModeAction());
                        playModeItem.addChild(shuffleItem);

                    }
                    playlistScreen.popupMenu.addItem(playModeItem);

                    // Scanning is offered from inside a list only when that list is all music,
                    // since that is the list a scan rebuilds.
                    if (currentPlaylist == SongLists.allMusic) {
                        MenuItem scanItem = new MenuItem();
                        scanItem.setText("扫描歌曲");
                        scanItem.setAction(new NoOpAction());
                        MenuItem quickScanItem = new MenuItem();
                        quickScanItem.setText("快速扫描");
                        quickScanItem.setAction(new QuickScanAction(playlistScreen));
                        scanItem.addChild(quickScanItem);

                        MenuItem fullScanItem = new MenuItem();
                        fullScanItem.setText("完整扫描");
                        fullScanItem.setAction(new FullScanAction(playlistScreen));
                        scanItem.addChild(fullScanItem);
                        playlistScreen.popupMenu.addItem(scanItem);
                    }
                    MenuItem downloadManagerItem = new MenuItem();
                    downloadManagerItem.setText("下载管理");
                    downloadManagerItem.setAction(new OpenDownloadManagerAction());
                    playlistScreen.popupMenu.addItem(downloadManagerItem);

                    MenuItem exitItem = new MenuItem();
                    exitItem.setText("退出");
                    exitItem.setAction(new ExitAction());
                    playlistScreen.popupMenu.addItem(exitItem);
                    popupMenu.visible = true;
                    return;
                        }
                case -5:
                    // Pressing the header opens the download manager for the downloads list. For
                    // any other non-empty list it starts shuffled playback (mode 4).
                    if (songsView.selectedIndex == 0) {
                        if (currentPlaylist == SongLists.downloads) {
                            AppState.downloadManager.parentScreen = AppState.playlistScreen;
                            AppState.downloadManager.onShow();
                        } else if (currentPlaylist.songs.length > 0) {
                            // Starts from the current playIndex when this list is already the one
                            // playing, otherwise from 0. Then playNext is called from that index.
                            int index = 0;
                            System.out.println(index);
                            if (currentPlaylist == MusicPlayer.playlist) {
                                index = MusicPlayer.playIndex;
                            }
                            MusicPlayer.setPlaylist(currentPlaylist);
                            MusicPlayer.playMode = 4;
                            MusicPlayer.playIndex = index;
                            try {
                                AppState.playerModule.playNext();
                            } catch (Exception e) {
                            }
                            AppState.playerModule.parentScreen = AppState.playlistScreen;
                            AppState.saveConfig();
                            AppState.playerModule.onShow();
                        }
                    } else {
                        // Song rows are offset by one because of the header. A liked song starts a
                        // SongSelectThread; any other song is played directly from this list at
                        // its own index.
                        if (currentPlaylist.songs[songsView.selectedIndex - 1].liked) {
                            new SongSelectThread().start();
                        } else {
                            MusicPlayer.setPlaylist(currentPlaylist);
                            AppState.playerModule.playTrack(songsView.selectedIndex - 1);
                            AppState.playerModule.parentScreen = AppState.playlistScreen;
                            AppState.playerModule.onShow();
                        }
                    }
                    break;
            }

        }
    }

    /**
     * Records where the press happened and resets pointerIdle. It sends the press to the popup or
     * overlay when either is open; otherwise the active list gets the y coordinate.
     */
    public final boolean pointerPressed(int x, int y) {
        pressX = x;
        pressY = y;
        pointerIdle = 20;
        if (popupMenu.visible) {
            popupMenu.onPress(x, y);
            return true;
        }
        if (overlay.visible) {
            overlay.onPress(x, y);
            return true;
        }

        if (currentView != null) {
            currentView.onPointerPressed(y);
        }
        return true;
    }

    /**
     * Only the popup and overlay act on release. A tap on a list row is handled by handleTap.
     */
    public final boolean pointerReleased(int x, int y) {
        if (pointerIdle <= 0) {
            return true;
        }

        if (popupMenu.visible) {
            popupMenu.onRelease(x, y);
            return true;
        }
        if (overlay.visible) {
            overlay.onRelease(x, y);
            return true;
        }

        if (currentView != null) {
            return true;
        }
        return true;
    }

    /**
     * Sends the vertical drag to the active list for scrolling unless a popup or overlay is open.
     * The horizontal position is not passed on.
     */
    public final boolean pointerDragged(int x, int y) {
        if (popupMenu.visible) {
            return true;
        }
        if (overlay.visible) {
            return true;
        }
        if (Math.abs(pressX - x) <= 15) {
            Math.abs(pressY - y);
        }
        if (currentView != null) {
            currentView.onPointerDragged(y);
        }
        return true;
    }

    /**
     * Turns a tap into an action. An open popup or overlay takes it and false is returned.
     * Otherwise, a tap in the bottom 25 pixels works as a soft key, a tap in the top 30 pixels
     * switches tabs, and a tap on the selected row acts like the fire key (-5).
     */
    public final boolean handleTap(int x, int y) {
        {
            if (popupMenu.visible) {
                popupMenu.onEdge(x, y);
                return false;
            }
            if (overlay.visible) {
                overlay.onEdge(x, y);
                return false;
            }
            // soft key area at the bottom
            if (y > Images.screenHeight - 25) {
                if (x < 100) {
                    keyReleased(-6);
                }
                if (x > Images.screenWidth - 100) {
                    keyReleased(-7);
                }
            }

            // tab icons at the top right, 37 pixels each
            if (y <= 30) {
                if (x >= (Images.screenWidth - 183) && x <= Images.screenWidth) {
                    // Five 37-pixel tabs start at screenWidth - 183. On a 240-pixel screen they
                    // start at 57, so x = 140 gives (140 - 57) / 37 = 2, which opens the player.
                    int tab = (x - (Images.screenWidth - 183)) / 37;
                    switch (tab) {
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
            }

            // Only a tap on the row that is already selected opens it. The first tap on a row just
            // moves the selection there via pointerPressed.
            if (currentView.isSelectedAt(y)) {
                keyReleased(-5);
            }
        }
        return true;
    }
              
}

/*
 * Keeps the download queue and the finished records as two DownloadEntry arrays and shows them as
 * one scrolling list with keys, taps and a popup menu. Both arrays are saved to the "downloads"
 * record whenever entries are added, removed or moved. startDownloads starts a single engine
 * thread that keeps taking tasks[0]. For each task, fetch may first ask the charge server for the
 * address, then appends to the .tmp file, and finish renames that file, moves the entry to the
 * records and adds a Song to the downloads or ringtone list. The screen and the engine share the
 * arrays, currentIndex, downloading and the stop flags under this object's monitor. Within this
 * class the arrays are only replaced, never edited, so readers copy the reference and loop over it
 * without locking. A stop works by clearing downloading, which the transfer loop checks.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

// The download manager ("下载管理"): the list of queued and finished downloads, and the engine that
// downloads the queue in turn on its own thread. Files go to <storage root>duomi/, first as
// <name>.tmp (a stopped download goes on from there with a Range request), renamed when complete.
public final class DownloadManager extends BaseCanvas implements Runnable {
    public static boolean skipAuth = false;   // set by a caller whose address came from the charge server just now

    public DownloadEntry[] tasks = new DownloadEntry[0];
    public DownloadEntry[] finishedTasks = new DownloadEntry[0];
    public ScrollList list = new ScrollList();            // row 0 is the header, then the tasks, a second header, the records
    public int currentIndex = -1;             // task being downloaded
    public boolean downloading = false;       // the current download goes on while set

    /**
     * The popup on screen; showMenu swaps in a new one rather than editing it.
     */
    private ListMenu menu = new ListMenu();
    private boolean running = false;          // the engine thread is alive
    private boolean stopRequested = false;    // the engine stops after the current download
    private boolean changed = true;           // the rows must be built again
    /**
     * Static, so store access from any instance and from the engine thread happens one at a time.
     */
    private static final Object storeLock = new Object();

    /**
     * fetch results. DONE moves the task to the records, and STOPPED leaves it queued for a later
     * resume. FAILED and REFUSED also leave it queued, and they stop the engine.
     */
    private static final int DONE = 0;
    private static final int STOPPED = 1;
    private static final int FAILED = 2;
    private static final int REFUSED = 3;

    // ----- screen -----

    public final void paint() {
        resetClip();
        BaseCanvas.drawBackground();

        // Tiles the 80-pixel title bar across the width; a width of 240 gives 239/80+1 = 3 tiles.
        for (int i = 0; i < (Images.screenWidth - 1) / 80 + 1; ++i) {
            graphics.drawImage(Images.titleBarImage, i * 80, 0, 20);
        }

        graphics.setColor(16777215);
        TextRenderer.drawText(StringTable.labels[5], Images.screenWidth / 2, 7, 17, graphics);
        resetClip();
        // Runs on every paint, so the progress texts shown are those of the moment.
        updateRows();
        list.paint(29, Images.screenWidth, Images.screenHeight - 56, graphics);
        resetClip();
        // No soft-key labels while a confirm dialog is up.
        if (!ConfirmDialog.visible) {
            if (menu.visible) {
                drawSoftKeys("菜单", "取消");
            } else {
                drawSoftKeys("菜单", "返回");
            }
        }

        // Painted last so the popup lies over the list.
        menu.paint(graphics);
    }

    public final void onShow() {
        // Each time the screen is shown, the rows are rebuilt and any popup left open is closed.
        changed = true;
        menu.visible = false;
        super.onShow();
    }

    public final void keyPressed(int keyCode) {
        // While the popup is open, presses are ignored; it receives the releases instead.
        if (menu.visible) {
            return;
        }
        switch (keyCode) {
        case -2:
            list.selectNext();
            return;
        case -1:
            list.selectPrevious();
            return;
        default:
        }
    }

    public final void keyReleased(int keyCode) {
        if (menu.visible) {
            menu.handleKey(keyCode);
            return;
        }
        switch (keyCode) {
        case -7:
            // -7 goes back to the screen that opened this one, or to the player when none is set.
            if (parentScreen != null) {
                parentScreen.onShow();
            } else {
                AppState.playerModule.onShow();
            }
            return;
        case -6:
            showMenu();
            return;
        case -5:
            // Fire on row 0 starts or stops the engine. On the records header (row tasks.length+1)
            // it clears the records, and on any other row it opens the menu.
            if (list.selectedIndex == 0) {
                if (running && !stopRequested) {
                    stopDownloads();
                } else {
                    startDownloads();
                }
            } else if (list.selectedIndex == tasks.length + 1) {
                // Nothing happens when there are no records, so no toast either.
                if (finishedTasks.length > 0) {
                    reset();
                    Toast.show("记录已清除", 50);
                }
            } else {
                showMenu();
            }
            return;
        default:
        }
    }

    public final boolean pointerPressed(int x, int y) {
        if (menu.visible) {
            menu.onPress(x, y);
        } else {
            list.onPointerPressed(y);
        }
        return true;
    }

    public final boolean pointerReleased(int x, int y) {
        if (menu.visible) {
            menu.onRelease(x, y);
        }
        return true;
    }

    public final boolean pointerDragged(int x, int y) {
        if (!menu.visible) {
            list.onPointerDragged(y);
        }
        return true;
    }

    public final boolean handleTap(int x, int y) {
        if (menu.visible) {
            menu.onEdge(x, y);
            return false;
        }
        // The bottom 25 pixels act as soft keys: the left 100 pixels as -6, the right 100 as -7.
        if (y > Images.screenHeight - 25) {
            if (x < 100) {
                keyReleased(-6);
            }
            if (x > Images.screenWidth - 100) {
                keyReleased(-7);
            }
        }
        // A tap on the row already selected counts as fire.
        if (list.isSelectedAt(y)) {
            keyReleased(-5);
        }
        return true;
    }

    private void showMenu() {
        ListMenu popup = new ListMenu();
        // Both indexes come from the selected row. With 2 tasks, row 4 gives task 3 (out of range)
        // and record 0, and the two header rows give neither.
        int task = list.selectedIndex - 1;
        int record = list.selectedIndex - tasks.length - 2;
        // The first entry is stop while the engine runs and is not already stopping; otherwise it
        // is start-all, when anything is queued.
        if (running && !stopRequested) {
            popup.addItem(menuItem(StringTable.labels[81], new DownloadMenuAction(this, DownloadMenuAction.STOP)));
        } else if (tasks.length > 0) {
            popup.addItem(menuItem(StringTable.labels[84], new DownloadMenuAction(this, DownloadMenuAction.START_ALL)));
        }
        if (task >= 0 && task < tasks.length) {
            popup.addItem(menuItem(StringTable.labels[51], new DownloadMenuAction(this)));
        }
        // Record entries carry the record index, so the action acts on that finished entry.
        if (record >= 0 && record < finishedTasks.length) {
            popup.addItem(menuItem("重新下载", new RedownloadAction(this, record)));
            popup.addItem(menuItem("删除文件", new DeleteDownloadedAction(this, record)));
        }
        if (finishedTasks.length > 0) {
            popup.addItem(menuItem(StringTable.labels[80], new DownloadMenuAction(this, DownloadMenuAction.CLEAR_RECORDS)));
        }
        // When no entry was added, a toast is shown instead and the current menu stays as it was.
        if (popup.items == null) {
            Toast.show(StringTable.labels[82], 50);
            return;
        }
        popup.visible = true;
        menu = popup;
    }

    private static MenuItem menuItem(String text, Action action) {
        MenuItem item = new MenuItem();
        item.setText(text);
        item.setAction(action);
        return item;
    }

    // Builds the rows again when the lists changed, and keeps the progress texts up to date.
    private void updateRows() {
        // References are taken once, so one pass never mixes arrays that the engine replaces
        // meanwhile.
        DownloadEntry[] queued = tasks;
        DownloadEntry[] done = finishedTasks;
        if (changed) {
            changed = false;
            Vector rows = new Vector();
            // Header titles are filled in below on every call, not only on a rebuild.
            BaseItem header = new HeaderItem();
            rows.addElement(header);
            for (int i = 0; i < queued.length; i++) {
                rows.addElement(new ListItem(queued[i].title, ""));
            }
            BaseItem records = new HeaderItem();
            records.title = StringTable.labels[25] + ":" + done.length;
            records.subtitle = StringTable.labels[80];
            rows.addElement(records);
            for (int i = 0; i < done.length; i++) {
                BaseItem row = new SongItem(done[i].title, done[i].artist);
                row.icon = Images.dlsImage;
                rows.addElement(row);
            }
            list.items = rows;
            // Keeps the selection inside a list that got shorter.
            if (list.selectedIndex >= rows.size()) {
                list.selectedIndex = rows.size() - 1;
            }
        }
        Vector rows = list.items;
        BaseItem header = (BaseItem) rows.elementAt(0);
        header.title = queued.length > 0 ? "下载任务:" + queued.length : StringTable.labels[82];
        header.subtitle = running && !stopRequested ? StringTable.labels[83] : StringTable.labels[84];
        // The size guard covers a queue that grew after the rows were last built; changed makes
        // the next call rebuild them.
        for (int i = 0; i < queued.length && i + 1 < rows.size(); i++) {
            BaseItem row = (BaseItem) rows.elementAt(i + 1);
            row.subtitle = status(queued[i], i);
            // Only the task being transferred gets the active icon.
            row.icon = i == currentIndex && downloading ? Images.idownImage : Images.idownpImage;
        }
    }

    private String status(DownloadEntry task, int index) {
        String amount = "";
        // E.g. 512000 of 2048000 bytes shows 25%; with the size unknown, 3072 bytes shows 3K.
        if (task.size > 0L) {
            amount = task.received * 100L / task.size + "%";
        } else if (task.received > 0L) {
            amount = task.received / 1024L + "K";
        }
        // While the engine runs, the current task shows its amount (at least 0%) and the others
        // wait. Once the engine is stopped or stopping, a task with data shows as paused.
        if (running && !stopRequested) {
            if (index == currentIndex && downloading) {
                return amount.length() > 0 ? amount : "0%";
            }
            return "等待";
        }
        return amount.length() > 0 ? "暂停 " + amount : "等待";
    }

    // ----- queue -----

    // From the purchase and ringtone flows: kind "P" (paid) asks the charge server for the address first,
    // unless the caller set skipAuth; "F" (free ringtone) is downloaded as it is.
    public final void enqueueTask(String url, String title, String desc, String artist, String songId,
                                  String roadIds, String kind, String payType, int index) {
        // skipAuth is cleared on every call, so it applies only to this one.
        boolean check = "P".equals(kind) && !skipAuth;
        skipAuth = false;
        url = text(url);
        title = text(title);
        DownloadEntry[] queued = tasks;
        // A task with the same address and title is not queued twice; the engine is just started
        // again.
        for (int i = 0; i < queued.length; i++) {
            if (queued[i].url.equals(url) && queued[i].title.equals(title)) {
                Toast.show("下载任务已存在", 50);
                startDownloads();
                return;
            }
        }
        DownloadEntry task = new DownloadEntry();
        task.url = url;
        task.title = title;
        task.album = text(desc);
        task.artist = text(artist);
        task.lyricsUrl = text(songId);
        task.remark = text(roadIds);
        task.kind = text(kind);
        task.payType = text(payType);
        // priority holds the option index that fetch uses to pick the charge server's address.
        task.priority = index;
        task.checked = check;
        addTask(task);
    }

    // Queues a download again (check: ask the charge server for the address first).
    public final void addTaskChecked(String url, String title, String artist, String album, String lyricsUrl,
                                     String coverUrl, String fileName, String remark, int priority, boolean check) {
        // Unlike enqueueTask there is no duplicate check, and a given fileName makes the download
        // go to that file.
        DownloadEntry task = new DownloadEntry();
        task.url = text(url);
        task.title = text(title);
        task.artist = text(artist);
        task.album = text(album);
        task.lyricsUrl = text(lyricsUrl);
        task.coverUrl = text(coverUrl);
        task.fileName = text(fileName);
        task.remark = text(remark);
        task.priority = priority;
        task.checked = check;
        addTask(task);
    }

    private void addTask(DownloadEntry task) {
        // The array is replaced under the lock. Saving, refreshing the playlist screens and
        // starting the engine happen afterwards, outside it.
        synchronized (this) {
            tasks = with(tasks, task);
            changed = true;
        }
        saveTasks();
        refreshLists();
        Toast.show("已加入下载任务:" + task.title, 50);
        startDownloads();
    }

    public final void removeTask(int index) {
        synchronized (this) {
            if (index < 0 || index >= tasks.length) {
                return;
            }
            tasks = without(tasks, index);
            // currentIndex keeps pointing at the same entry, and removing the current one clears
            // it. finish finds its task by identity, so a task removed here is simply not found
            // there.
            if (index == currentIndex) {
                currentIndex = -1;
            } else if (index < currentIndex) {
                currentIndex--;
            }
            changed = true;
        }
        saveTasks();
        refreshLists();
    }

    public final void removeFinished(int index) {
        synchronized (this) {
            if (index < 0 || index >= finishedTasks.length) {
                return;
            }
            finishedTasks = without(finishedTasks, index);
            changed = true;
        }
        saveTasks();
    }

    // Forgets the finished records (the files and the songs stay).
    public final void reset() {
        synchronized (this) {
            finishedTasks = new DownloadEntry[0];
            changed = true;
        }
        saveTasks();
    }

    // Deletes a file: a full file URL, or a name in the download folder. A song of "我的下载" or
    // "我的铃声" that was this file leaves the list.
    public final void deleteFile(String path) {
        if (path == null || path.trim().length() == 0) {
            return;
        }
        // Relative names are joined with the download folder; without a storage root nothing is
        // deleted.
        if (!path.startsWith("file://")) {
            String folder = folder();
            if (folder == null) {
                return;
            }
            path = folder + path;
        }
        FileConnection file = null;
        try {
            file = (FileConnection) Connector.open(path);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
        } finally {
            close(file);
        }
        // Open or delete errors are ignored, and the lists are checked anyway. The single '|'
        // makes both lists drop their matching song, where '||' would skip the ringtones once
        // downloads matched.
        if (dropSong(SongLists.downloads, path) | dropSong(SongLists.ringtones, path)) {
            SongLists.saveAllLists();
            refreshLists();
        }
    }

    private static boolean dropSong(SongList songList, String path) {
        Song[] songs = songList.songs;
        for (int i = 0; i < songs.length; i++) {
            // Only the first song with that path is removed.
            if (songs[i] != null && path.equals(songs[i].filePath)) {
                Song[] rest = new Song[songs.length - 1];
                System.arraycopy(songs, 0, rest, 0, i);
                System.arraycopy(songs, i + 1, rest, i, rest.length - i);
                songList.songs = rest;
                songList.updated = true;
                return true;
            }
        }
        return false;
    }

    // "全部下载": downloads the queue in turn; a stopped task goes on where it stopped.
    public final void startDownloads() {
        // Clearing stopRequested also lets an engine that is still stopping carry on, so no second
        // thread is needed.
        synchronized (this) {
            if (tasks.length == 0) {
                Toast.show(StringTable.labels[82], 50);
                return;
            }
            stopRequested = false;
            changed = true;
            if (running) {
                return;
            }
            // running is set under the lock before the thread starts, so two quick calls cannot
            // start two engines.
            running = true;
        }
        new Thread(this).start();
    }

    // "停止下载"/"暂停下载": the current download stops, its partial file stays for later.
    public final void stopDownloads() {
        synchronized (this) {
            stopRequested = true;
            // fetch's read loop sees downloading cleared after its current read and returns
            // STOPPED; the engine then ends its loop on stopRequested.
            downloading = false;
            changed = true;
        }
    }

    // Reads the saved queue and records again (left alone while the engine runs).
    public final void reloadTasks() {
        // Loading while the engine runs would replace the arrays and reset currentIndex underneath
        // it.
        if (!running) {
            loadTasks();
        }
        changed = true;
    }

    // ----- the engine -----

    public final void run() {
        while (true) {
            DownloadEntry task;
            synchronized (this) {
                // The head of the queue is always taken, so a task that failed stays first and is
                // tried again on the next start.
                if (stopRequested || tasks.length == 0) {
                    running = false;
                    downloading = false;
                    currentIndex = -1;
                    changed = true;
                    break;
                }
                task = tasks[0];
                currentIndex = 0;
                downloading = true;
                changed = true;
            }
            int result = fetch(task);
            if (result == DONE) {
                // finish normally removes the task from the queue, so the next round takes the
                // following one. If finish fails, it sets stopRequested and the loop ends.
                finish(task);
                continue;
            }
            synchronized (this) {
                downloading = false;
                // Any result other than a plain stop also ends the engine.
                if (result != STOPPED) {
                    stopRequested = true;
                }
            }
            saveTasks();
            if (result == FAILED) {
                Toast.show("下载失败:" + task.title, 50);
            } else if (result == STOPPED && !stopRequested) {
                // stopped for a deletion: give it time to finish before the next task
                try {
                    Thread.sleep(1000L);
                } catch (Exception e) {
                }
            }
        }
        // The final state is saved once more after the loop ends.
        saveTasks();
    }

    private int fetch(DownloadEntry task) {
        if (task.checked) {
            // An empty payType leaves OrderScreen.payType as it already is.
            if (task.payType.length() > 0) {
                OrderScreen.payType = task.payType;
            }
            // Only an answer of 1 from checkOrder lets the download go on.
            if (AppState.orderScreen.checkOrder(task.lyricsUrl, task.title) != 1) {
                return REFUSED;
            }
            try {
                Vector options = OrderScreen.orderInfo.findChild("u").findChildren("n");
                // An option index out of range falls back to the first option; any missing element
                // leaves the old address in place.
                int option = task.priority >= 0 && task.priority < options.size() ? task.priority : 0;
                String address = ((XmlNode) options.elementAt(option)).findChild("url").getValue().trim();
                if (address.length() > 0) {
                    task.url = address;
                }
            } catch (Exception e) {
            }
            OrderScreen.orderInfo = null;
            // Cleared so a later resume does not ask the charge server again.
            task.checked = false;
        }
        // A stop may arrive during the charge exchange.
        if (!downloading) {
            return STOPPED;
        }
        String address = task.url.trim();
        if (address.length() == 0) {
            return FAILED;
        }
        if (address.indexOf("http://") < 0) {
            address = ServerConfig.dmupUrl + address;
        }
        if (task.fileName.trim().length() == 0) {
            String folder = folder();
            if (folder == null) {
                return FAILED;
            }
            // Chosen once and saved at once, so every later resume writes to the same .tmp file.
            task.fileName = fileNameFor(task, folder, address);
            saveTasks();
        }

        HttpFetcher fetcher = new HttpFetcher();
        FileConnection part = null;
        OutputStream out = null;
        try {
            // Folder part of the target, up to and including its last '/'; an error here ends in
            // the catch below.
            makeFolder(task.fileName.substring(0, task.fileName.lastIndexOf('/') + 1));
            part = (FileConnection) Connector.open(task.fileName + ".tmp");
            if (!part.exists()) {
                part.create();
            }
            // The partial file's length is where the transfer resumes.
            long from = part.fileSize();
            // Size known and already reached, e.g. 3000000 of 3000000 bytes: done without a
            // request.
            if (task.size > 0L && from >= task.size) {
                task.received = from;
                return DONE;
            }
            InputStream in = fetcher.openStream(address, null, false, from, -1L);
            // A missing stream counts as a stop when downloading was cleared meanwhile, otherwise
            // as a failure; the same rule applies to exceptions below.
            if (in == null) {
                return downloading ? FAILED : STOPPED;
            }
            // without a Content-Range the server sent the whole file again
            if (from > 0L && fetcher.rangeEnd == fetcher.contentLength) {
                from = 0L;
            }
            // rangeEnd is taken as the full file length; when it is 0, the size saved earlier
            // stays.
            if (fetcher.rangeEnd > 0L) {
                task.size = fetcher.rangeEnd;
            }
            task.received = from;
            // Writing starts at byte from, so a restart at 0 writes over the old data from the
            // beginning.
            out = part.openOutputStream(from);
            byte[] buffer = new byte[4096];
            // downloading is checked only between reads, so a stop takes effect once the current
            // read returns.
            while (downloading) {
                int count = in.read(buffer);
                if (count < 0) {
                    break;
                }
                if (count > 0) {
                    out.write(buffer, 0, count);
                    // received feeds the percentages that status() paints.
                    task.received += count;
                }
            }
            out.flush();
            if (!downloading) {
                return STOPPED;
            }
            // A stream that ended short of a known size is a failure; the partial file stays for
            // the next try.
            if (task.size > 0L && task.received < task.size) {
                return FAILED;
            }
            // With no size known, whatever arrived is taken as the whole file.
            if (task.size <= 0L) {
                task.size = task.received;
            }
            return DONE;
        } catch (Exception e) {
            return downloading ? FAILED : STOPPED;
        } finally {
            // Closing happens on every return path, the early DONE included.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
            fetcher.closeStreams();
            close(part);
        }
    }

    // The partial file becomes the song: into "我的下载", or "我的铃声" for a ringtone.
    private void finish(DownloadEntry task) {
        FileConnection file = null;
        try {
            // An old file with the final name is deleted first so the rename can take that name.
            file = (FileConnection) Connector.open(task.fileName);
            if (file.exists()) {
                file.delete();
            }
            file.close();
            file = (FileConnection) Connector.open(task.fileName + ".tmp");
            // rename takes only the new name, hence the last path segment.
            file.rename(task.fileName.substring(task.fileName.lastIndexOf('/') + 1));
        } catch (Exception e) {
            // A failed rename stops the engine and leaves the task queued with its partial file.
            close(file);
            synchronized (this) {
                downloading = false;
                stopRequested = true;
            }
            Toast.show("下载失败:" + task.title, 50);
            return;
        }
        close(file);
        task.filePath = task.fileName;
        synchronized (this) {
            // Found by identity, since removeTask may have shifted or removed it meanwhile.
            for (int i = 0; i < tasks.length; i++) {
                if (tasks[i] == task) {
                    tasks = without(tasks, i);
                    break;
                }
            }
            finishedTasks = with(finishedTasks, task);
            currentIndex = -1;
            changed = true;
        }
        saveTasks();

        Song song = new Song();
        song.title = task.title;
        song.artist = task.artist;
        song.filePath = task.filePath;
        song.songId = task.lyricsUrl;
        song.coverKey = task.coverUrl;
        song.remark = task.remark;
        // The song returned by addSongMerged replaces the new object from here on.
        song = SongLists.addSongMerged(song, true);
        // A kind of "F" or a title starting with "铃声-" goes to the ringtones; everything else goes
        // to the downloads.
        if ("F".equals(task.kind) || task.title.startsWith("铃声-")) {
            SongLists.ringtones.insertSong(song, true, false);
        } else {
            SongLists.addDownload(song);
        }
        refreshLists();
        Toast.show(task.title + " 下载完成", 50);
    }

    // ----- files and records -----

    private static String folder() {
        // Returns null when no storage root is chosen or the index is out of range; callers then
        // give up.
        if (AppState.rootPaths == null || AppState.rootIndex < 0 || AppState.rootIndex >= AppState.rootPaths.length) {
            return null;
        }
        return AppState.rootPaths[AppState.rootIndex] + "duomi/";
    }

    private static void makeFolder(String folder) throws Exception {
        FileConnection dir = (FileConnection) Connector.open(folder);
        try {
            if (!dir.exists()) {
                dir.mkdir();
            }
        } finally {
            dir.close();
        }
    }

    // <title>-<artist><extension of the address>, made unique among the queued tasks.
    private String fileNameFor(DownloadEntry task, String folder, String address) {
        // The query is stripped, and the extension is kept only if the dot lies after the last '/'
        // and it has at most 6 chars with the dot; "a.b/c" gives .mp3.
        String path = address.indexOf('?') > 0 ? address.substring(0, address.indexOf('?')) : address;
        String extension = ".mp3";
        int dot = path.lastIndexOf('.');
        if (dot > path.lastIndexOf('/') && path.length() - dot <= 6) {
            extension = path.substring(dot);
        }
        String name = task.title.trim();
        if (task.artist.trim().length() > 0) {
            name = name + "-" + task.artist.trim();
        }
        char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // The chars \ / : * ? " < > | and any control char become '_'.
            if ("\\/:*?\"<>|".indexOf(chars[i]) >= 0 || chars[i] < ' ') {
                chars[i] = '_';
            }
        }
        name = new String(chars);
        if (name.length() == 0) {
            name = "download";
        }
        String candidate = folder + name + extension;
        // E.g. title "A/B" and artist "C" give A_B-C.mp3, then A_B-C(2).mp3 and so on while
        // another queued task holds the name. Files on disk and records are not compared.
        for (int n = 2; taken(candidate, task); n++) {
            candidate = folder + name + "(" + n + ")" + extension;
        }
        return candidate;
    }

    private boolean taken(String fileName, DownloadEntry task) {
        DownloadEntry[] queued = tasks;
        for (int i = 0; i < queued.length; i++) {
            if (queued[i] != task && queued[i].fileName.equals(fileName)) {
                return true;
            }
        }
        return false;
    }

    private static void close(FileConnection file) {
        try {
            if (file != null) {
                file.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Errors from the playlist screen are swallowed so the engine and the callers go on.
     */
    private static void refreshLists() {
        try {
            PlaylistScreen.rebuildPlaylistView();
            if (PlaylistScreen.currentView == PlaylistScreen.songsView) {
                PlaylistScreen.showPlaylist(PlaylistScreen.currentPlaylist);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Keeps the fields set through it non-null for the equals() and trim() calls made on them.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    // The queue and the records are kept as one Codec record "downloads" in the program's store.
    public final void saveTasks() {
        // Queued tasks are written as "task" elements and records as "done" elements, in array
        // order.
        XmlNode root = new XmlNode();
        root.setName("downloads");
        DownloadEntry[] queued = tasks;
        for (int i = 0; i < queued.length; i++) {
            root.addChild(toNode("task", queued[i]));
        }
        DownloadEntry[] done = finishedTasks;
        for (int i = 0; i < done.length; i++) {
            root.addChild(toNode("done", done[i]));
        }
        // The engine and the screen both save, so only one of them opens the store at a time.
        synchronized (storeLock) {
            KeyedRecordStore store = new KeyedRecordStore(AppState.storeName);
            store.saveRecord("downloads", Codec.encode(root));
            store.close();
        }
    }

    public final void loadTasks() {
        byte[] data;
        synchronized (storeLock) {
            KeyedRecordStore store = new KeyedRecordStore(AppState.storeName);
            data = store.readRecord("downloads");
            store.close();
        }
        DownloadEntry[] queued = new DownloadEntry[0];
        DownloadEntry[] done = new DownloadEntry[0];
        // A missing or malformed record leaves both lists empty.
        if (data != null && data.length > 0) {
            try {
                XmlNode root = Codec.decode(data);
                if (root != null) {
                    queued = fromNodes(root.findChildren("task"));
                    done = fromNodes(root.findChildren("done"));
                }
            } catch (Exception e) {
            }
        }
        // Both arrays are swapped together and currentIndex is cleared, since loaded entries are
        // not being downloaded.
        synchronized (this) {
            tasks = queued;
            finishedTasks = done;
            currentIndex = -1;
            changed = true;
        }
    }

    private static XmlNode toNode(String name, DownloadEntry entry) {
        XmlNode node = new XmlNode();
        node.setName(name);
        node.addNamedChild("url", entry.url);
        node.addNamedChild("title", entry.title);
        node.addNamedChild("artist", entry.artist);
        node.addNamedChild("album", entry.album);
        // lyricsUrl is stored under "songid"; numbers are written as decimal text.
        node.addNamedChild("songid", entry.lyricsUrl);
        node.addNamedChild("cover", entry.coverUrl);
        node.addNamedChild("file", entry.fileName);
        node.addNamedChild("remark", entry.remark);
        node.addNamedChild("path", entry.filePath);
        node.addNamedChild("index", "" + entry.priority);
        node.addNamedChild("kind", entry.kind);
        node.addNamedChild("paytype", entry.payType);
        node.addNamedChild("check", entry.checked ? "1" : "0");
        node.addNamedChild("size", "" + entry.size);
        node.addNamedChild("received", "" + entry.received);
        return node;
    }

    private static DownloadEntry[] with(DownloadEntry[] entries, DownloadEntry entry) {
        DownloadEntry[] more = new DownloadEntry[entries.length + 1];
        System.arraycopy(entries, 0, more, 0, entries.length);
        more[entries.length] = entry;
        return more;
    }

    private static DownloadEntry[] without(DownloadEntry[] entries, int index) {
        // Callers check the index first; an index out of range would throw.
        DownloadEntry[] rest = new DownloadEntry[entries.length - 1];
        System.arraycopy(entries, 0, rest, 0, index);
        System.arraycopy(entries, index + 1, rest, index, rest.length - index);
        return rest;
    }

    private static DownloadEntry[] fromNodes(Vector nodes) {
        DownloadEntry[] entries = new DownloadEntry[nodes.size()];
        for (int i = 0; i < entries.length; i++) {
            XmlNode node = (XmlNode) nodes.elementAt(i);
            DownloadEntry entry = new DownloadEntry();
            entry.url = node.getValueOrDefault("url", "");
            entry.title = node.getValueOrDefault("title", "");
            entry.artist = node.getValueOrDefault("artist", "");
            entry.album = node.getValueOrDefault("album", "");
            entry.lyricsUrl = node.getValueOrDefault("songid", "");
            entry.coverUrl = node.getValueOrDefault("cover", "");
            entry.fileName = node.getValueOrDefault("file", "");
            entry.remark = node.getValueOrDefault("remark", "");
            entry.filePath = node.getValueOrDefault("path", "");
            entry.kind = node.getValueOrDefault("kind", "");
            entry.payType = node.getValueOrDefault("paytype", "");
            entry.checked = node.getValueOrDefault("check", "0").equals("1");
            // One try covers all three numbers: a bad "index" keeps priority at -1 and leaves size
            // and received at 0, since the later parses are skipped.
            try {
                entry.priority = Integer.parseInt(node.getValueOrDefault("index", "-1"));
                entry.size = Long.parseLong(node.getValueOrDefault("size", "0"));
                entry.received = Long.parseLong(node.getValueOrDefault("received", "0"));
            } catch (Exception e) {
            }
            entries[i] = entry;
        }
        return entries;
    }
}

/*
 * Streams a song over HTTP into local files and plays it while it downloads. download() appends
 * every chunk to two cache files and a temp file, and once enough bytes have arrived it hands this
 * streamer to a CacheSwitchThread. switchCache() freezes one cache file, plays it, and tops up the
 * other from the temp file. When a player reaches end of media, playerUpdate() calls switchCache()
 * again so playback moves to the longer file. The switching flag keeps download() from writing
 * while a switch is in progress. cleanup() and releasePlayers() delete the files and close the
 * players after a failure or at the end.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class CacheStreamer implements PlayerListener {
    private String url = "";
    private String extension = "";
    private Song song = null;
    /**
     * The two caches swap roles: currentIndex is the file being played, with its output closed,
     * and nextIndex is the file still being appended to.
     */
    private FileConnection[] cacheFiles = new FileConnection[2];
    private FileConnection tempFile = null;
    /**
     * Static, so both slots are shared by every CacheStreamer; releasePlayers() closes both.
     */
    private static Player[] players = new Player[2];
    private String[] cachePaths = new String[2];
    private String tempPath = "buffer.tmp";
    private InputStream tempInput = null;
    private OutputStream[] cacheOutputs = new OutputStream[2];
    private OutputStream tempOutput = null;
    private int currentIndex = 0;
    private int nextIndex = 1;
    /**
     * Static 10240-byte read buffer that download() reuses for each chunk.
     */
    private static byte[] copyBuffer = new byte[10240];
    private boolean aborted = false;
    /**
     * While true, download() holds its current chunk and polls once a second before writing
     * anything.
     */
    private boolean switching = false;
    private boolean downloadComplete = false;
    private boolean closed = false;
    public boolean buffering = false;
    private boolean firstChunk = true;
    public boolean failed = false;
    private boolean interrupted = false;
    public long downloaded = 0L;
    public long totalSize = 0L;
    /**
     * Bytes written since the last switch; switchCache() waits until this reaches 40960 unless the
     * whole file has arrived.
     */
    private long segmentBytes = 0L;
    /**
     * Duration of the cache file that just finished playing, used to seek the next player past the
     * audio already heard.
     */
    private long savedDuration = 0L;
    /**
     * Starts at -1 and grows by at most one per switchCache() call that had to wait for data.
     */
    public int waitCount = -1;
    /**
     * Last media time returned by getPosition(), reused when the player reports 0.
     */
    private long position = 0L;

    public final void setSong(Song song) {
        this.song = song;
        this.url = this.song.filePath;
        // Relative paths are resolved against ServerConfig.mupUrl.
        if (this.url.indexOf("http://") < 0) {
            this.url = ServerConfig.mupUrl + this.url;
        }
        String suffixPart = "";
        if (this.url.indexOf('?') > 0) {
            suffixPart = this.url.substring(0, this.url.indexOf('?'));
        } else {
            suffixPart = this.url;
        }
        this.extension = suffixPart.substring(suffixPart.lastIndexOf('.'), suffixPart.length());
    }

    public final void startDownload() {
        this.buffering = false;
        this.position = 0;
        AppState.playerModule.playing = true;
        // The new StreamDownloadThread gets this streamer; position and buffering are reset first
        // so stale values from the last song are not shown.
        new StreamDownloadThread(this).start();
    }

    public final void pause() {
        try {
            // Stops only a running player. If no player exists yet, the resulting exception is
            // swallowed.
            if (CacheStreamer.players[this.currentIndex].getState() == Player.STARTED) {
                AppState.playerModule.playing = false;
                CacheStreamer.players[this.currentIndex].stop();
            }
        } catch (Exception ex) {}
    }

    public final void resume() {
        try {
            AppState.playerModule.playing = true;
            CacheStreamer.players[this.currentIndex].start();
        } catch (Exception ex) {}
    }

    public final void download() {
        HttpFetcher httpFetcher = new HttpFetcher();
        try {
            InputStream inputStream;
            this.interrupted = false;
            this.buffering = true;
            // An empty URL falls back to the song's alias. If both are empty, a toast is shown and
            // nothing is downloaded.
            if(this.url.equals("")){
                if(this.song.alias.equals("")){
                } else {
                    this.url = this.song.alias;
                }
            }
            if (this.url.equals("")) {
                Toast.show(StringTable.labels[74], 50);
                this.buffering = false;
                return;
            }
            // Starting with current=1 and next=0 means the first switch flips to current=0, so
            // cache file 0 is played first.
            this.currentIndex = 1;
            this.nextIndex = 0;
            if (!this.initCacheFiles()) {
                throw new Exception("Make CacheFile Faild!");
            }
            // The segment parameter is joined with '&' or '?', depending on whether the URL
            // already has a query.
            if (this.url.indexOf("?") > 0) {
                inputStream = httpFetcher.openStream(this.url + "&seg=0", null, false, -1L, -1L);
            } else {
                inputStream = httpFetcher.openStream(this.url + "?seg=0", null, false, -1L, -1L);
            }
            this.totalSize = httpFetcher.contentLength;
            // The estimate is computed in long arithmetic to avoid int overflow. For example,
            // 2,510,000 bytes * 10000 / 251000 = 100000.
            this.song.duration = "" + ((int)(this.totalSize * 10000L / 251000L));
            AppState.playerModule.duration = (int)(this.totalSize * 10000L / 251000L);
            int read = 0;
            this.downloadComplete = false;
            readLoop:
            while (read >= 0) {
                // Each read is preceded by a 200 ms pause.
                Thread.sleep(200L);
                read = inputStream.read(copyBuffer);
                if (read > 0) {
                    // stopPlayback() sets aborted; the download then returns without cleaning up
                    // the files.
                    if (this.aborted) {
                        return;
                    }
                    // Wait while the player switches cache files, then write the chunk
                    do {
                        if (!this.switching) {
                            if (read > 0) {
                                // Each chunk goes to every cache output still open and to the temp
                                // file. The temp file therefore always holds the whole stream so
                                // far, and the cache whose output switchCache() closed stops
                                // growing.
                                if (this.cacheOutputs[0] != null) {
                                    this.cacheOutputs[0].write(copyBuffer, 0, read);
                                    this.cacheOutputs[0].flush();
                                }
                                if (this.cacheOutputs[1] != null) {
                                    this.cacheOutputs[1].write(copyBuffer, 0, read);
                                    this.cacheOutputs[1].flush();
                                }
                                if (this.tempOutput != null) {
                                    this.tempOutput.write(copyBuffer, 0, read);
                                    this.tempOutput.flush();
                                }
                                this.downloaded += read;
                                this.segmentBytes += read;
                            }
                            // The first switch fires once, when 20480 bytes have arrived (for
                            // example, two full 10240-byte reads) or when a shorter file has
                            // arrived in full. firstChunk stops further triggers, so later
                            // switches come only from end-of-media events.
                            if (this.downloaded < 20480L && this.downloaded < this.totalSize || !this.firstChunk) {
                                continue readLoop;
                            }
                            this.firstChunk = false;
                            new CacheSwitchThread(this).start();
                            continue readLoop;
                        }
                        // The same chunk is retried after each one-second wait, so no bytes are
                        // lost during a switch. Only an abort ends the wait.
                        Thread.sleep(1000L);
                    } while (!this.aborted);
                    return;
                }
            }
            // Reaching end of stream with fewer bytes than contentLength counts as an
            // interruption; switchCache() checks that flag to stop waiting.
            if (this.downloaded < this.totalSize) {
                Toast.show(StringTable.labels[75], 50);
                this.interrupted = true;
            } else {
                this.downloadComplete = true;
                Toast.show("已完成缓冲", 50);
                try {
                    inputStream.close();
                    httpFetcher.closeStreams();
                    // The seg=2 request is opened and closed at once without reading its body.
                    if (this.url.indexOf("?") > 0) {
                        inputStream = httpFetcher.openStream(this.url + "&seg=2", null, false, -1L, -1L);
                    } else {
                        inputStream = httpFetcher.openStream(this.url + "?seg=2", null, false, -1L, -1L);
                    }
                    inputStream.close();
                    httpFetcher.closeStreams();
                } catch (Exception ex) {}
            }
            // The temp streams are closed here, before the temp file can be renamed below.
            try {
                if (this.tempInput != null) {
                    this.tempInput.close();
                    this.tempInput = null;
                }
                if (this.tempOutput != null) {
                    this.tempOutput.close();
                    this.tempOutput = null;
                }
            } catch (Exception ex) {}
            // Saving replaces any file with the same title-artist name in the chosen root. The
            // temp file is renamed to that name, the song is pointed at it and added to the
            // library, and the playlist view is refreshed.
            if (AppState.saveStream && this.downloadComplete) {
                try {
                            FileConnection openFile;
                            if ((openFile = (FileConnection)Connector.open(AppState.rootPaths[AppState.rootIndex] + this.song.title + "-" + this.song.artist + "-" + StringTable.labels[79] + this.extension)).exists()) {
                                openFile.delete();
                            }
                            openFile.close();
                            this.tempFile.rename(this.song.title + "-" + this.song.artist + "-" + StringTable.labels[79] + this.extension);
                            this.tempFile.close();
                            this.tempFile = null;
                            this.song.filePath = AppState.rootPaths[AppState.rootIndex] + this.song.title + "-" + this.song.artist + "-" + StringTable.labels[79] + this.extension;
                            this.song.liked = false;
                            this.song = SongLists.addSong(this.song);
                            SongLists.allMusic.insertSong(this.song, true, true);
                            PlaylistScreen.rebuildPlaylistView();
                            if (PlaylistScreen.currentView == PlaylistScreen.songsView) {
                                PlaylistScreen.showPlaylist(PlaylistScreen.currentPlaylist);
                            }
                        } catch (Exception ex) {}
            }
        } catch (Exception ex) {
            // Any failure deletes the cache and temp files through cleanup(), which also sets
            // failed.
            this.cleanup();
        } finally {
            httpFetcher.closeStreams();
        }
    }

    private boolean initCacheFiles() {
        try {
            // All three files sit under the selected root. Leftovers from an earlier run are
            // deleted so every file starts empty.
            this.cachePaths[0] = AppState.rootPaths[AppState.rootIndex] + "cache1" + this.extension;
                this.cachePaths[1] = AppState.rootPaths[AppState.rootIndex] + "cache2" + this.extension;
                this.tempPath = AppState.rootPaths[AppState.rootIndex] + "temp.tmp";
            this.cacheFiles[0] = (FileConnection)Connector.open(this.cachePaths[0]);
            if (this.cacheFiles[0].exists()) {
                this.cacheFiles[0].delete();
            }
            this.cacheFiles[0].create();
            this.cacheOutputs[0] = this.cacheFiles[0].openOutputStream();
            this.cacheFiles[1] = (FileConnection)Connector.open(this.cachePaths[1]);
            if (this.cacheFiles[1].exists()) {
                this.cacheFiles[1].delete();
            }
            this.cacheFiles[1].create();
            // At or below 2097152 bytes of free space, a toast specific to the root is shown, the
            // files are removed, and setup fails.
            if (this.cacheFiles[0].availableSize() <= 2097152L) {
                if (AppState.rootIndex == 0) {
                    Toast.show(StringTable.labels[77], 50);
                } else {
                    Toast.show(StringTable.labels[78], 50);
                }
                this.cleanup();
                return false;
            }
            // The second output is opened only after the free-space check has passed.
            this.cacheOutputs[1] = this.cacheFiles[1].openOutputStream();
            this.tempFile = (FileConnection)Connector.open(this.tempPath);
            if (this.tempFile.exists()) {
                this.tempFile.delete();
            }
            this.tempFile.create();
            // The temp file is opened for both writing and reading. switchCache() later reopens
            // the input to read from the start.
            this.tempInput = this.tempFile.openInputStream();
            this.tempOutput = this.tempFile.openOutputStream();
            return true;
        } catch (Exception ex) {
            Toast.show("初始化缓存文件失败,请重新启动手机", 100);
            this.cleanup();
            return false;
        }
    }

    // Plays the cache file that has filled up and refills the other one from the temp file
    public final void switchCache() {
        // Returns immediately once the download has completed its final switch or stopPlayback()
        // has run.
        try {
            if (this.closed) {
                return;
            }
            boolean waitCounted = false;
            while (true) {
                // A switch needs 40960 new bytes since the last one, or the full file, so each
                // cache file is long enough to be worth playing.
                if (this.segmentBytes >= 40960L || this.downloaded >= this.totalSize) {
                    this.buffering = false;
                    this.switching = true;
                    // Flips the indices: current 1 becomes 0 and next becomes 1, and the reverse
                    // on the following switch.
                    this.currentIndex = Math.abs(this.currentIndex - 1);
                    this.nextIndex = Math.abs(this.currentIndex - 1);
                    try {
                        // The file about to play stops receiving writes. The other file's output
                        // is reopened at its current size so appends continue at its end.
                        if (this.cacheOutputs[this.currentIndex] != null) {
                            this.cacheOutputs[this.currentIndex].close();
                            this.cacheOutputs[this.currentIndex] = null;
                        }
                        if (this.cacheOutputs[this.nextIndex] == null) {
                            this.cacheOutputs[this.nextIndex] = this.cacheFiles[this.nextIndex].openOutputStream(this.cacheFiles[this.nextIndex].fileSize());
                        }
                        // Both old players, including the one that just ended, are closed before
                        // the new one is created; this also resets position to 0.
                        this.releasePlayers();
                        CacheStreamer.players[this.currentIndex] = Manager.createPlayer(this.cachePaths[this.currentIndex]);
                        CacheStreamer.players[this.currentIndex].addPlayerListener(this);
                        CacheStreamer.players[this.currentIndex].realize();
                        CacheStreamer.players[this.currentIndex].prefetch();
                        Control[] controls = CacheStreamer.players[this.currentIndex].getControls();
                        for (int i = 0; i < controls.length; ++i) {
                            if (controls[i] instanceof VolumeControl) {
                                MusicPlayer.volumeControl = (VolumeControl)controls[i];
                            }
                        }
                        // volumeControl must already be set, either by the loop above or by an
                        // earlier player, or the exception path below runs.
                        MusicPlayer.volumeControl.setLevel(AppState.volume);
                        CacheStreamer.players[this.currentIndex].start();
                        // Each cache file holds a prefix of the stream, and the new file is at
                        // least as long as the old one. Seeking to the old duration therefore
                        // resumes where the last file ended; if the new file is not longer, the
                        // seek is clamped to one unit before its end.
                        if (this.savedDuration > 0L) {
                            if (this.savedDuration >= CacheStreamer.players[this.currentIndex].getDuration()) {
                                CacheStreamer.players[this.currentIndex].setMediaTime(CacheStreamer.players[this.currentIndex].getDuration() - 1L);
                            } else {
                                CacheStreamer.players[this.currentIndex].setMediaTime(this.savedDuration);
                            }
                        }
                        this.segmentBytes = 0L;
                        this.savedDuration = CacheStreamer.players[this.currentIndex].getDuration();
                    } catch (Exception ex) {
                        this.stopPlayback();
                        this.cleanup();
                        this.releasePlayers();
                    }
                    // Once the full file is playing, closed is set so the next end-of-media
                    // finishes the song instead of switching again.
                    if (this.downloadComplete) {
                        this.closed = true;
                        break;
                    }
                    Thread.sleep(500L);
                    this.switching = true;
                    // The next cache fell behind while its output was closed. The gap is copied
                    // from the temp file: with 81920 bytes cached and 163840 in the temp file,
                    // 81920 are skipped and 81920 are copied.
                    long fileSize = this.cacheFiles[this.nextIndex].fileSize();
                    if (fileSize >= this.tempFile.fileSize()) {
                        break;
                    }
                    if (this.tempInput != null) {
                        this.tempInput.close();
                        this.tempInput = null;
                    }
                    this.tempInput = this.tempFile.openInputStream();
                    this.tempInput.skip(fileSize);
                    byte[] chunk = new byte[40960];
                    int read = 0;
                    // The copy reads to the temp file's end in 40960-byte chunks with a 200 ms
                    // pause after each read.
                    while (read >= 0) {
                        read = this.tempInput.read(chunk);
                        Thread.sleep(200L);
                        if (read > 0) {
                            this.cacheOutputs[this.nextIndex].write(chunk, 0, read);
                        }
                    }
                    break;
                } else {
                    if (!waitCounted) {
                        ++this.waitCount;
                        waitCounted = true;
                    }
                    this.buffering = true;
                    Thread.sleep(500L);
                    // If the download ended short, waiting would never succeed, so the switch
                    // gives up.
                    if (this.interrupted) {
                        this.buffering = false;
                        return;
                    }
                    continue;
                }
            }
            // switching is cleared only after the copy finishes, so download() does not append to
            // the next cache while the gap is being filled.
            this.switching = false;
        } catch (Exception ex) {
            this.stopPlayback();
            this.cleanup();
            this.releasePlayers();
        }
    }

    public final void cleanup() {
        // failed is set before anything is released. Each close and delete has its own try, so one
        // failure does not skip the rest.
        this.failed = true;
        try {
            if (this.cacheOutputs[0] != null) {
                this.cacheOutputs[0].close();
                this.cacheOutputs[0] = null;
            }
        } catch (Exception ex) {}
        try {
            if (this.cacheOutputs[1] != null) {
                this.cacheOutputs[1].close();
                this.cacheOutputs[1] = null;
            }
        } catch (Exception ex) {}
        try {
            if (this.cacheFiles[0] != null) {
                if (this.cacheFiles[0].exists()) {
                    this.cacheFiles[0].delete();
                }
                this.cacheFiles[0].close();
                this.cacheFiles[0] = null;
            }
        } catch (Exception ex) {}
        try {
            if (this.cacheFiles[1] != null) {
                if (this.cacheFiles[1].exists()) {
                    this.cacheFiles[1].delete();
                }
                this.cacheFiles[1].close();
                this.cacheFiles[1] = null;
            }
        } catch (Exception ex) {}
        try {
            if (this.tempInput != null) {
                this.tempInput.close();
                this.tempInput = null;
            }
        } catch (Exception ex) {}
        try {
            if (this.tempOutput != null) {
                this.tempOutput.close();
                this.tempOutput = null;
            }
        } catch (Exception ex) {}
        try {
            if (this.tempFile != null) {
                if (this.tempFile.exists()) {
                    this.tempFile.delete();
                }
                this.tempFile.close();
                this.tempFile = null;
            }
        } catch (Exception ex) {}
    }

    public final void releasePlayers() {
        this.position = 0;
        if (CacheStreamer.players != null) {

            for (int i = 0; i < CacheStreamer.players.length; ++i) {
                if (CacheStreamer.players[i] != null) {
                    try {
                        // deallocate() runs before close(). The second try closes the player again
                        // if the first threw before reaching close(). Each slot is then cleared.
                        if (CacheStreamer.players[i].getState() != Player.CLOSED) {
                            CacheStreamer.players[i].deallocate();
                        }
                        CacheStreamer.players[i].close();
                    } catch (Exception ex) {}
                    try {
                        if (CacheStreamer.players[i].getState() != Player.CLOSED) {
                            CacheStreamer.players[i].close();
                        }
                    } catch (Exception ex) {}
                    CacheStreamer.players[i] = null;
                }
            }
        }
    }

    public final long getPosition() {
        // Falls back to the stored position when there is no current player or it reports 0, so a
        // brief reset does not show zero.
        long mediaTime = 0;
        if (CacheStreamer.players[this.currentIndex] != null) {
            mediaTime = CacheStreamer.players[this.currentIndex].getMediaTime();
        }
        if (mediaTime == 0) {
            mediaTime = this.position;
        }
        this.position = mediaTime;
        return mediaTime;
    }

    public final void stopPlayback() {
        if (CacheStreamer.players[this.currentIndex] != null) {
            try {
                CacheStreamer.players[this.currentIndex].stop();
                CacheStreamer.players[this.currentIndex].close();
            } catch (Exception ex) {}
        }
        // closed makes switchCache() return on entry, and aborted makes download() return at its
        // next chunk.
        this.closed = true;
        this.aborted = true;
    }

    public final void playerUpdate(final Player player, final String event, final Object data) {
        if (event.equals("started")) {
            // The startup delay is recorded only for the first start of a stream.
            if (!AppState.playerModule.streamStarted) {
                AppState.playerModule.startupMillis = System.currentTimeMillis() - AppState.playerModule.switchStartMillis;
                AppState.playerModule.streamStarted = true;
            }
            AppState.playerModule.playing = true;
        } else if (event.equals("stopped")) {
            if (player != null && player.getState() != Player.CLOSED) {
                // playedSeconds is the media time divided by 10000.
                AppState.playerModule.playedSeconds = (int)(player.getMediaTime() / 10000L);
            }
            AppState.playerModule.playing = false;
        } else if (event.equals("endOfMedia")) {
            // A mid-stream end of media switches to the longer cache file, remembering how far
            // this file played. After the final switch, the song is finished: stats are reported,
            // the files and players are released, any open choice dialog is dismissed, and the
            // next song is played if a playlist exists.
            if (!this.closed) {
                this.savedDuration = player.getDuration();
                this.switchCache();
            } else {
                AppState.playerModule.playing = false;
                AppState.playerModule.playedSeconds = (int)(player.getDuration() / 10000L);
                AppState.playerModule.reportStats();
                this.cleanup();
                this.releasePlayers();
                this.savedDuration = 0L;
                this.failed = true;
                if (ChoiceDialog.visible) {
                    ChoiceDialog.visible = false;
                    ChoiceDialog.confirmed = false;
                }
                AppState.playerModule.playing = false;
                if (MusicPlayer.playlist != null) {
                    AppState.playerModule.playNext();
                }
            }
        } else if (event.equals("deviceUnavailable")) {
            // Losing the audio device stops streaming; the deviceAvailable event is ignored.
            AppState.playerModule.stopStreaming(false);
        } else if (event.equals("deviceAvailable"));
    }
}

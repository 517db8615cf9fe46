/*
 * Runs the music playback screen. It holds the shared playlist, the current index and the play
 * mode, and it plays a song either on a local MMAPI Player or through a CacheStreamer. It also
 * paints the track info, the progress area, the lyric line, the volume overlay and the help panel.
 * Key, pointer and tap handlers record pending actions, and paint runs each frame to turn held
 * keys into seeks and to read the position from the player or stream. Track changes go through
 * playTrack, which dispatches to loadStreamed or playSong. Each teardown path reports play
 * statistics before it releases the player or stream, and player events reach playerUpdate, where
 * end of media advances with playNext.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * The instance adds itself as a PlayerListener in startPlayback so media events reach
 * playerUpdate. The playlist, index, mode and player are static so other screens and actions can
 * read them.
 */
public final class MusicPlayer extends BaseCanvas implements PlayerListener {

    /**
     * The constructor replaces this instance through initMenu, and initMenu replaces it again each
     * time the menu is opened.
     */
    private ListMenu menu = new ListMenu();
    /**
     * Static and shared with other screens. setPlaylist swaps it and resets playIndex to 0.
     */
    public static SongList playlist = null;
    /**
     * Index into playlist.songs of the track last passed to playTrack. playNext and playPrevious
     * recompute it from currentSong before moving.
     */
    public static int playIndex = 0;
    /**
     * Selects which info line paint shows: 0 title, 1 artist, 2 list title, 3 mode and next song.
     * It advances every 100 frames.
     */
    private static int infoPage = 0;
    /**
     * Mode 1 to 4, cycled by key 0. From playNext: 1 replays the same entry, 2 advances and stops
     * after the last, 3 advances and wraps to the first, 4 picks a random other entry.
     */
    public static int playMode = 2;
    /**
     * Local player, static. It is null while nothing local is loaded and after closePlayer.
     */
    public static Player player = null;
    /**
     * Set to AppState.volume on each volume key press when non-null. The level stays within 0 to
     * 100.
     */
    public static VolumeControl volumeControl = null;
    /**
     * Frames left to show the volume overlay. A volume key sets it to 20 and paint decrements it.
     */
    private static int volumeOverlayTicks = 0;
    /**
     * Song playing or loading. playNext and playPrevious find it in the list by reference, not by
     * equals.
     */
    public Song currentSong = null;
    public boolean playing = false;
    // Times are kept in hundredths of a second (media time / 10000)
    public int duration = 0;
    /**
     * Position in hundredths of a second. paint refreshes it from the player or stream, and held
     * seek keys move it.
     */
    public int position = 0;
    /**
     * Added to position before the lyric lookup, shifting lyrics against the audio. playTrack
     * resets it to 0.
     */
    public int timeOffset = 0;
    /**
     * Key action awaiting release: 2 back, 3 play or pause, 4 forward, 0 none. Values 2 and 4 also
     * make drawProgress draw the pressed button image.
     */
    private int pendingKey = 0;
    /**
     * While true, paint draws the help panel, and the next key release or tap only hides it.
     */
    public boolean showHelp = false;
    /**
     * Help panel rows, drawn 25 pixels apart.
     */
    private static String[] helpLines = new String[]{"5\u952e:\u64ad\u653e/\u6682\u505c", "4\u952e:\u5207\u6362\u4e0a\u4e00\u9996(\u957f\u6309\u5feb\u9000)", "6\u952e:\u5207\u6362\u4e0b\u4e00\u9996(\u957f\u6309\u5feb\u8fdb)", "3\u952e:\u5411\u4e0a\u7ffb\u9875", "9\u952e:\u5411\u4e0b\u7ffb\u9875", "0\u952e:\u5207\u6362\u64ad\u653e\u6a21\u5f0f", "\u4e0a(2)/\u4e0b(8)\u952e\u8c03\u6574\u97f3\u91cf"};
    /**
     * Set by a seek step in paint. A later paint with keyHoldTicks non-zero moves the player to
     * position and clears it.
     */
    private boolean seekPending = false;
    /**
     * Vertical pixel offset of the lyric line. It is set to 30 when the line advances by one and
     * drops by 10 per frame, so the new line slides up over three frames.
     */
    private int lyricHighlightTicks = 0;
    /**
     * Line index drawn in the previous frame, used to detect an advance by exactly one.
     */
    private int lastLyricLine = 0;
    /**
     * Set after a play-key toggle on local playback and cleared by stopStreaming.
     */
    private boolean pausedByUser = false;
    /**
     * When true at the point playSong checks it, playSong aborts without loading.
     */
    public boolean loading = false;
    /**
     * True while the current song plays through stream instead of player. Seek steps and tap
     * seeking are skipped then.
     */
    public boolean online = false;
    /**
     * Created in loadStreamed, then torn down and nulled in stopStreaming.
     */
    public CacheStreamer stream = null;
    /**
     * Reentry guard for playSong and loadStreamed: a call while it is set returns at once.
     */
    boolean switching = false;
    public long switchStartMillis = 0L;
    /**
     * Reported as startup_time, in whole seconds, for online plays.
     */
    public long startupMillis = 0L;
    public boolean streamStarted = false;
    /**
     * Hold countdown for keys 4 and 6: -1 means no hold, 5 down to 1 counts frames since the
     * press, and 0 means the hold was reached, so paint steps the position every frame. A release
     * while the value is still positive counts as a short press, which changes track instead.
     */
    private int keyHoldTicks = -1;
    /**
     * Keeps reportStats to one log per track. playTrack and loadStreamed clear it.
     */
    boolean statsReported = false;
    /**
     * Holds hundredths of a second, not seconds. It is copied from the player or stream just
     * before reportStats and set to -1 after a report.
     */
    public int playedSeconds = 0;

    /**
     * Builds the menu at once so it exists before the first paint or key.
     */
    public MusicPlayer() {
        initMenu();
    }

    /**
     * Builds the option menu from the current state, so labels and check marks match playing,
     * playMode and the AppState flags at call time; keyReleased calls it before every menu
     * opening. Parent entries carry a NoOpAction and hold their options as children.
     */
    private void initMenu() {
        this.menu = new ListMenu();
        MenuItem playMenu = new MenuItem();
        playMenu.setText("\u64ad\u653e\u64cd\u4f5c");
        playMenu.setAction(new NoOpAction());
        MenuItem playMenuItem = new MenuItem();
        // Only the label follows playing. The attached action decides what a press does.
        if (this.playing) {
            playMenuItem.setText("\u6682  \u505c(5)");
        } else {
            playMenuItem.setText("\u64ad  \u653e(5)");
        }
        playMenuItem.setAction(new PlaybackStateAction(this));
        playMenu.addChild(playMenuItem);
        MenuItem prevItem = new MenuItem();
        prevItem.setText("\u4e0a\u4e00\u9996(4)");
        prevItem.setAction(new PlayPreviousAction(this));
        playMenu.addChild(prevItem);
        MenuItem nextItem = new MenuItem();
        nextItem.setText("\u4e0b\u4e00\u9996(6)");
        nextItem.setAction(new PlayNextAction(this));
        playMenu.addChild(nextItem);
        this.menu.addItem(playMenu);
        MenuItem modeMenu = new MenuItem();
        modeMenu.setText("\u64ad\u653e\u6a21\u5f0f(0)");
        modeMenu.setAction(new NoOpAction());
        MenuItem repeatOneItem = new MenuItem();
        repeatOneItem.setText("\u5355\u66f2\u5faa\u73af");
        // At most one of the four mode entries is marked: the one whose number equals playMode.
        if (playMode == 1) {
            repeatOneItem.selected = true;
        }
        repeatOneItem.setAction(new PlayerRepeatOneModeAction());
        modeMenu.addChild(repeatOneItem);
        MenuItem inOrderItem = new MenuItem();
        inOrderItem.setText("\u987a\u5e8f\u64ad\u653e");
        if (playMode == 2) {
            inOrderItem.selected = true;
        }
        inOrderItem.setAction(new PlayerInOrderModeAction());
        modeMenu.addChild(inOrderItem);
        MenuItem repeatListItem = new MenuItem();
        repeatListItem.setText("\u5217\u8868\u5faa\u73af");
        if (playMode == 3) {
            repeatListItem.selected = true;
        }
        repeatListItem.setAction(new PlayerRepeatListModeAction());
        modeMenu.addChild(repeatListItem);
        MenuItem shuffleItem = new MenuItem();
        shuffleItem.setText("\u968f\u673a\u64ad\u653e");
        if (playMode == 4) {
            shuffleItem.selected = true;
        }
        shuffleItem.setAction(new PlayerShuffleModeAction());
        modeMenu.addChild(shuffleItem);
        this.menu.addItem(modeMenu);
        MenuItem favoriteItem = new MenuItem();
        favoriteItem.setText("\u6536\u85cf");
        favoriteItem.setAction(new FavoriteCurrentSongAction(this));
        this.menu.addItem(favoriteItem);
        MenuItem autoDownloadMenu = new MenuItem();
        autoDownloadMenu.setText("\u81ea\u52a8\u4e0b\u8f7d");
        autoDownloadMenu.setAction(new NoOpAction());
        MenuItem downloadLyricItem = new MenuItem();
        downloadLyricItem.setText("\u6b4c\u8bcd\u4e13\u8f91\u56fe");
        AutoLyricsToggleAction lyricToggleAction = new AutoLyricsToggleAction(this);
        downloadLyricItem.selected = AppState.autoLrc;
        downloadLyricItem.setAction(lyricToggleAction);
        autoDownloadMenu.addChild(downloadLyricItem);
        MenuItem downloadAlbumPicItem = new MenuItem();
        downloadAlbumPicItem.setText("\u4e0b\u8f7d\u4e13\u8f91\u56fe");
        AutoPicToggleAction albumToggleAction = new AutoPicToggleAction(this);
        downloadAlbumPicItem.selected = AppState.autoPic;
        downloadAlbumPicItem.setAction(albumToggleAction);
        autoDownloadMenu.addChild(downloadAlbumPicItem);
        // The stream-save toggle is added only when AppState.chargeFlag is set.
        if (AppState.chargeFlag) {
            MenuItem streamSaveItem = new MenuItem();
            streamSaveItem.setText("\u8fb9\u542c\u8fb9\u5b58");
            ListenSaveToggleAction streamSaveAction = new ListenSaveToggleAction();
            streamSaveItem.selected = AppState.saveStream;
            streamSaveItem.setAction(streamSaveAction);
            autoDownloadMenu.addChild(streamSaveItem);
        }
        this.menu.addItem(autoDownloadMenu);
        MenuItem coverToggleMenuItem = new MenuItem();
        // The label reflects AppState.showPic at build time and changes only when the menu is
        // rebuilt.
        if (AppState.showPic) {
            coverToggleMenuItem.setText("\u5173\u95ed\u4e13\u8f91\u56fe");
        } else {
            coverToggleMenuItem.setText("\u663e\u793a\u4e13\u8f91\u56fe");
        }
        coverToggleMenuItem.setAction(new ShowPicToggleAction());
        this.menu.addItem(coverToggleMenuItem);
        MenuItem scanSongsMenu = new MenuItem();
        scanSongsMenu.setText("\u626b\u63cf\u6b4c\u66f2");
        scanSongsMenu.setAction(new NoOpAction());
        MenuItem quickScanItem = new MenuItem();
        quickScanItem.setText("\u5feb\u901f\u626b\u63cf");
        quickScanItem.setAction(new PlayerQuickScanAction());
        scanSongsMenu.addChild(quickScanItem);
        MenuItem fullScanItem = new MenuItem();
        fullScanItem.setText("\u5b8c\u6574\u626b\u63cf");
        fullScanItem.setAction(new PlayerFullScanAction());
        scanSongsMenu.addChild(fullScanItem);
        this.menu.addItem(scanSongsMenu);
        MenuItem downloadManagerItem = new MenuItem();
        downloadManagerItem.setText("\u4e0b\u8f7d\u7ba1\u7406");
        downloadManagerItem.setAction(new OpenDownloadManagerFromPlayerAction());
        this.menu.addItem(downloadManagerItem);
        MenuItem accountInfoItem = new MenuItem();
        accountInfoItem.setText("\u5e10\u53f7\u4fe1\u606f");
        accountInfoItem.setAction(new OpenUserInfoAction());
        this.menu.addItem(accountInfoItem);
        MenuItem helpMenu = new MenuItem();
        helpMenu.setText("\u5e2e\u52a9");
        helpMenu.setAction(new NoOpAction());
        MenuItem shortcutHelpItem = new MenuItem();
        shortcutHelpItem.setText("\u5feb\u6377\u952e\u8bf4\u660e");
        shortcutHelpItem.setAction(new ShowHelpAction(this));
        helpMenu.addChild(shortcutHelpItem);
        MenuItem aboutItem = new MenuItem();
        aboutItem.setText("\u5173\u4e8e");
        aboutItem.setAction(new OpenAboutAction());
        helpMenu.addChild(aboutItem);
        this.menu.addItem(helpMenu);
        MenuItem exitItem = new MenuItem();
        exitItem.setText("\u9000\u51fa");
        exitItem.setAction(new ExitAction());
        this.menu.addItem(exitItem);
    }

    /**
     * Per-frame render that also drives the playback clock. Besides drawing, it counts down the
     * hold, applies a pending seek and copies the position from the player or stream. Drawing
     * order sets the layering: background, tabs, cover, info line, progress area, menu, volume
     * overlay, and the help panel on top.
     */
    public final void paint() {
        BaseCanvas.resetClip();
        BaseCanvas.drawBackground();
        // 10000000 marks an unknown duration
        if (this.duration == 0) {
            // The non-zero value also keeps the divisions by duration in drawProgress from
            // dividing by zero.
            this.duration = 10000000;
        }
        BaseCanvas.graphics.drawImage(Images.ttImage, Images.screenWidth, 0, 24);
        // The highlight clip starts at w - 183 + 74, the third cell of the 37-pixel tab grid that
        // handleTap reads, which handleTap maps to playerModule.
        BaseCanvas.setClipHorizontal(Images.screenWidth - 183 + 74, 35, 25);
        BaseCanvas.graphics.drawImage(Images.tabSelectedImage, Images.screenWidth, 0, 24);
        BaseCanvas.resetClip();
        // The cover is centered at (w/2, 145) with anchor 3, HCENTER|VCENTER, and clipped to the
        // band from y 25 to y 295.
        if (AppState.showPic && this.currentSong != null && this.currentSong.cover != null) {
            BaseCanvas.graphics.setClip(0, 25, Images.screenWidth, 270);
            BaseCanvas.graphics.drawImage(this.currentSong.cover, Images.screenWidth / 2, 145, 3);
        }
        // Tiles the 120-pixel strip with (w-1)/120+1 copies, rounding up: 2 for width 240, 3 for
        // width 241.
        for (int i = 0; i < (Images.screenWidth - 1) / 120 + 1; ++i) {
            BaseCanvas.graphics.drawImage(Images.tabImage, i * 120, 25, 20);
        }
        BaseCanvas.graphics.setColor(16777215);
        if (this.currentSong != null) {
            int textWidth;
            // infoPage moves only on frames that are multiples of 100, so four such frames take it
            // 1, 2, 3 and back to 0.
            if (EventDispatcher.frameCount % 100 == 0 && ++infoPage >= 4) {
                infoPage = 0;
            }
            switch (infoPage) {
                case 0: {
                    // Anchor 33 is BOTTOM|HCENTER and the icon's anchor 36 is BOTTOM|LEFT. The
                    // icon is placed 20 pixels left of the text's left edge, and a constant is
                    // added because only the value is measured, not the prefix.
                    TextRenderer.drawText(new StringBuffer().append("\u6b4c\u540d:").append(this.currentSong.title).toString(), Images.screenWidth / 2, 41, 33, BaseCanvas.graphics);
                    textWidth = TextRenderer.measureWidth(this.currentSong.title) + 30;
                    BaseCanvas.graphics.drawImage(Images.imusicImage, Images.screenWidth / 2 - 20 - textWidth / 2, 42, 36);
                    break;
                }
                case 1: {
                    // An empty artist is replaced by a fixed placeholder, and that same
                    // placeholder is measured for the icon offset.
                    TextRenderer.drawText(new StringBuffer().append("\u6b4c\u624b:").append(this.currentSong.artist.equals("") ? "\u672a\u77e5" : this.currentSong.artist).toString(), Images.screenWidth / 2, 41, 33, BaseCanvas.graphics);
                    textWidth = TextRenderer.measureWidth(this.currentSong.artist.equals("") ? "\u672a\u77e5" : this.currentSong.artist) + 30;
                    BaseCanvas.graphics.drawImage(Images.imanImage, Images.screenWidth / 2 - 20 - textWidth / 2, 42, 36);
                    break;
                }
                case 2: {
                    if (playlist == null) {
                        TextRenderer.drawText("\u5f53\u524d\u5217\u8868:\u65e0", Images.screenWidth / 2, 41, 33, BaseCanvas.graphics);
                        // Without a playlist the whole text is fixed, so its width is a constant.
                        textWidth = 66;
                    } else {
                        TextRenderer.drawText(new StringBuffer().append("\u5f53\u524d\u5217\u8868:").append(playlist.listTitle).toString(), Images.screenWidth / 2, 41, 33, BaseCanvas.graphics);
                        textWidth = TextRenderer.measureWidth(playlist.listTitle) + 54;
                    }
                    BaseCanvas.graphics.drawImage(Images.ilistImage, Images.screenWidth / 2 - 20 - textWidth / 2, 43, 36);
                    break;
                }
                case 3: {
                    String nextSongTitle = "\u65e0";
                    switch (playMode) {
                        case 1: {
                            TextRenderer.drawText("\u5355\u66f2\u5faa\u73af", Images.screenWidth / 2, 41, 33, BaseCanvas.graphics);
                            break;
                        }
                        case 2: {
                            // Mode 2 shows a next title only if a later entry exists. On the last
                            // entry the placeholder stays, matching playTrack stopping there.
                            if (playlist != null && playIndex < playlist.songs.length - 1) {
                                nextSongTitle = playlist.songs[playIndex + 1].title;
                            }
                            TextRenderer.drawText(new StringBuffer().append("\u987a\u5e8f\u64ad\u653e \u4e0b\u9996:").append(nextSongTitle).toString(), Images.screenWidth / 2, 41, 33, BaseCanvas.graphics);
                            break;
                        }
                        case 3: {
                            if (playlist != null) {
                                // Mode 3 wraps: on the last entry the next title is that of entry
                                // 0.
                                if (playIndex < playlist.songs.length - 1) {
                                    nextSongTitle = playlist.songs[playIndex + 1].title;
                                } else {
                                    nextSongTitle = playlist.songs[0].title;
                                }
                            }
                            TextRenderer.drawText(new StringBuffer().append("\u5217\u8868\u5faa\u73af \u4e0b\u9996:").append(nextSongTitle).toString(), Images.screenWidth / 2, 41, 33, BaseCanvas.graphics);
                            break;
                        }
                        case 4: {
                            TextRenderer.drawText("\u968f\u673a\u64ad\u653e", Images.screenWidth / 2, 41, 33, BaseCanvas.graphics);
                            break;
                        }
                    }
                }
            }
        }
        this.drawProgress();
        // Soft-key labels are hidden while a ConfirmDialog is visible. The right label depends on
        // whether the menu is open.
        if (!ConfirmDialog.visible) {
            if (this.menu.visible) {
                BaseCanvas.drawSoftKeys("\u83dc\u5355", "\u53d6\u6d88");
            } else {
                BaseCanvas.drawSoftKeys("\u83dc\u5355", "\u9000\u51fa");
            }
        }
        // Hold reached: while local audio plays, each frame steps position by 100 hundredths (one
        // second), clamped to 0..duration, and flags a seek. The seek is not sent while
        // keyHoldTicks stays 0; it is applied once release resets the countdown to -1. Example:
        // holding forward for 10 frames from 3000 reaches 4000, a jump from 30 s to 40 s.
        if (this.keyHoldTicks == 0) {
            if (this.playing) {
                switch (this.pendingKey) {
                    case 2: {
                        if (!this.online) {
                            this.position -= 100;
                            if (this.position < 0) {
                                this.position = 0;
                            }
                            this.seekPending = true;
                            break;
                        }
                        break;
                    }
                    case 4: {
                        if (!this.online) {
                            this.position += 100;
                            if (this.position > this.duration) {
                                this.position = this.duration;
                            }
                            this.seekPending = true;
                            break;
                        }
                        break;
                    }
                }
            }
        } else {
            // -1 stays -1, and positive values count down to 0.
            if (this.keyHoldTicks > 0) {
                --this.keyHoldTicks;
            }
            if (player != null) {
                // position*10000 converts hundredths to microseconds, the unit of MMAPI media
                // time, so 4000 becomes 40,000,000. A target at or past the end stops and calls
                // playNext. Reading the media time back sets position to where the player actually
                // landed.
                if (this.seekPending) {
                    try {
                        if (this.position * 10000 < player.getDuration()) {
                            player.setMediaTime(this.position * 10000L);
                            this.position = (int) (player.getMediaTime() / 10000L);
                        } else {
                            this.playing = false;
                            this.position = 0;
                            this.playNext();
                        }
                    } catch (MediaException mediaException) {
                    }
                    // Cleared even when the seek threw, so a failed seek is not retried.
                    this.seekPending = false;
                } else {
                    // With no pending seek, position simply follows the player.
                    this.position = (int) (player.getMediaTime() / 10000L);
                }
            }
            // For streamed songs the stream's position overrides any value read from the player
            // above.
            if (this.online) {
                this.position = (int) (this.stream.getPosition() / 10000L);
            }
        }
        this.menu.paint(BaseCanvas.graphics);
        if (volumeOverlayTicks > 0) {
            --volumeOverlayTicks;
            BaseCanvas.resetClip();
            BaseCanvas.graphics.drawImage(Images.vbImage, Images.screenWidth - 30, 60, 20);
            // Up to ten bars, one per 10 volume points, drawn upward 8 pixels apart from y 171. A
            // volume of 30 fills bars 0 to 2.
            for (int i = 0; i < 10; ++i) {
                if (AppState.volume <= i * 10) continue;
                BaseCanvas.graphics.setColor(13421772);
                BaseCanvas.graphics.fillRect(Images.screenWidth - 23, 171 - (i << 3), 9, 5);
            }
        }
        if (this.showHelp) {
            BaseCanvas.resetClip();
            // Panel of 220 by 210 pixels, placed within a 240-pixel-wide layout centered on the
            // screen.
            BaseCanvas.drawPanel((Images.screenWidth - 240) / 2 + 10, (Images.screenHeight - 210) / 2, 220, 210);
            BaseCanvas.graphics.setColor(16777215);
            for (int i = 0; i < helpLines.length; ++i) {
                TextRenderer.drawText(helpLines[i], (Images.screenWidth - 240) / 2 + 20, (Images.screenHeight - 210) / 2 + 20 + i * 25, 20, BaseCanvas.graphics);
            }
        }
    }

    /**
     * Draws the bottom control area: bar background, download and playback fills, knob, mode icon,
     * times, lyric or buffering line, and the three transport buttons. It divides by duration,
     * which paint has already made non-zero.
     */
    private void drawProgress() {
        BaseCanvas.resetClip();
        // Same round-up tiling as the tab strip, with a 60-pixel tile.
        for (int i = 0; i < (Images.screenWidth - 1) / 60 + 1; ++i) {
            BaseCanvas.graphics.drawImage(Images.barImage, i * 60, Images.screenHeight - 124, 20);
        }
        BaseCanvas.graphics.drawImage(Images.rleImage, Images.screenWidth / 2, Images.screenHeight - 43, 17);
        // Download fill is 162 * downloaded / totalSize pixels in long arithmetic. It is skipped
        // while the total size is not positive.
        if (this.online && this.stream != null && this.stream.totalSize > 0L) {
            BaseCanvas.setClipHorizontal(Images.screenWidth / 2 - 83, (int)(162L * this.stream.downloaded / this.stream.totalSize), Images.screenHeight);
            BaseCanvas.graphics.drawImage(Images.rldImage, Images.screenWidth / 2, Images.screenHeight - 43, 17);
        }
        // Playback fill is 162 * position / duration pixels: 6000 of 24000 fills 40 pixels. With
        // the unknown-duration marker it stays near zero.
        BaseCanvas.setClipHorizontal(Images.screenWidth / 2 - 83, 162 * this.position / this.duration, Images.screenHeight);
        BaseCanvas.graphics.drawImage(Images.rlfImage, Images.screenWidth / 2, Images.screenHeight - 43, 17);
        BaseCanvas.resetClip();
        // The knob uses position capped at duration, so it never goes past the bar's right end.
        BaseCanvas.graphics.drawImage(Images.rlbImage, Images.screenWidth / 2 - 83 + 162 * (this.position > this.duration ? this.duration : this.position) / this.duration, Images.screenHeight - 51, 17);
        BaseCanvas.graphics.drawImage(Images.abImage, Images.screenWidth / 2, Images.screenHeight - 92, 17);
        switch (playMode) {
            case 1: {
                BaseCanvas.graphics.drawImage(Images.mok2Image, Images.screenWidth / 2 + 82, Images.screenHeight - 82, 20);
                break;
            }
            case 2: {
                BaseCanvas.graphics.drawImage(Images.mokImage, Images.screenWidth / 2 + 82, Images.screenHeight - 82, 20);
                break;
            }
            case 3: {
                BaseCanvas.graphics.drawImage(Images.mbkImage, Images.screenWidth / 2 + 82, Images.screenHeight - 82, 20);
                break;
            }
            case 4: {
                BaseCanvas.graphics.drawImage(Images.mbk2Image, Images.screenWidth / 2 + 82, Images.screenHeight - 82, 20);
                break;
            }
        }
        BaseCanvas.graphics.setColor(16777215);
        // Converts hundredths to mm:ss: 12345 gives 12345/6000 = 2 minutes and 123 % 60 = 3
        // seconds, shown as 02:03.
        int minutes = this.position / 6000;
        int seconds = this.position / 100 % 60;
        TextRenderer.drawText(new StringBuffer().append(minutes > 9 ? "" : "0").append(minutes).append(":").append(seconds > 9 ? "" : "0").append(seconds).toString(), Images.screenWidth / 2 - 119, Images.screenHeight - 45, 20, BaseCanvas.graphics);
        minutes = this.duration / 6000;
        seconds = this.duration / 100 % 60;
        // The unknown-duration marker prints as 00:00, right-aligned with anchor 24, TOP|RIGHT.
        if (this.duration >= 10000000) {
            TextRenderer.drawText("00:00", Images.screenWidth / 2 + 119, Images.screenHeight - 45, 24, BaseCanvas.graphics);
        } else {
            TextRenderer.drawText(new StringBuffer().append(minutes > 9 ? "" : "0").append(minutes).append(":").append(seconds > 9 ? "" : "0").append(seconds).toString(), Images.screenWidth / 2 + 119, Images.screenHeight - 45, 24, BaseCanvas.graphics);
        }
        // While the stream buffers, a buffering message takes the place of the lyric line.
        if (this.online && this.stream != null && this.stream.buffering) {
            BaseCanvas.graphics.setColor(10066329);
            TextRenderer.drawText("\u7f13\u51b2\u4e2d...", Images.screenWidth / 2, Images.screenHeight - 113, 17, BaseCanvas.graphics);
        } else if (this.currentSong != null && this.currentSong.lyrics != null) {
            // The lyric lookup works in microseconds, (position + timeOffset) * 10000. The
            // progress value is read as thousandths of the current line's span: a 200-pixel line
            // at 250 gets a 50-pixel highlight.
            int lineIndex = this.currentSong.lyrics.findSegment((this.position + this.timeOffset) * 10000);
            int currentLineWidth = TextRenderer.measureWidth(this.currentSong.lyrics.lines[lineIndex]);
            int progress = this.currentSong.lyrics.progressPermille((this.position + this.timeOffset) * 10000, lineIndex);
            // Only an advance by exactly one line starts the slide, so jumps from seeking draw in
            // place.
            if (lineIndex == this.lastLyricLine + 1) {
                this.lyricHighlightTicks = 30;
            }
            this.lastLyricLine = lineIndex;
            // The line is drawn twice: once fully in the base color, then again in the highlight
            // color clipped to the progress width, which recolors the elapsed part.
            BaseCanvas.graphics.setClip(5, Images.screenHeight - 113, Images.screenWidth - 10, 25);
            BaseCanvas.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            BaseCanvas.graphics.setColor(13421772);
            TextRenderer.drawText(this.currentSong.lyrics.lines[lineIndex], Images.screenWidth / 2, Images.screenHeight - 99 + this.lyricHighlightTicks, 33, BaseCanvas.graphics);
            BaseCanvas.graphics.setColor(16747008);
            BaseCanvas.intersectClip((Images.screenWidth - currentLineWidth) / 2, Images.screenHeight - 113, currentLineWidth * progress / 1000, 25);
            TextRenderer.drawText(this.currentSong.lyrics.lines[lineIndex], Images.screenWidth / 2, Images.screenHeight - 99 + this.lyricHighlightTicks, 33, BaseCanvas.graphics);
            // The offset runs 30, 20, 10, 0 over successive frames and is floored at 0.
            if (this.lyricHighlightTicks > 0 && (this.lyricHighlightTicks -= 10) < 0) {
                this.lyricHighlightTicks = 0;
            }
        }
        BaseCanvas.resetClip();
        // Back and forward show pressed images while pendingKey is 2 or 4. The middle button image
        // depends on playing.
        if (this.pendingKey == 2) {
            BaseCanvas.graphics.drawImage(Images.pp2Image, Images.screenWidth / 2 - 56, Images.screenHeight - 86, 20);
        } else {
            BaseCanvas.graphics.drawImage(Images.ppImage, Images.screenWidth / 2 - 56, Images.screenHeight - 86, 20);
        }
        if (this.pendingKey == 4) {
            BaseCanvas.graphics.drawImage(Images.pn2Image, Images.screenWidth / 2 + 35, Images.screenHeight - 86, 20);
        } else {
            BaseCanvas.graphics.drawImage(Images.pnImage, Images.screenWidth / 2 + 35, Images.screenHeight - 86, 20);
        }
        if (this.playing) {
            BaseCanvas.graphics.drawImage(Images.psImage, Images.screenWidth / 2 - 9, Images.screenHeight - 86, 20);
        } else {
            BaseCanvas.graphics.drawImage(Images.pgImage, Images.screenWidth / 2 - 9, Images.screenHeight - 86, 20);
        }
    }

    /**
     * Replaces the shared list and resets the index to 0 without starting playback.
     */
    public static void setPlaylist(SongList playlist) {
        MusicPlayer.playlist = playlist;
        playIndex = 0;
    }

    /**
     * Central track switch. A negative index or a missing list does nothing, and an index past the
     * end stops both player and stream, which is how mode 2 ends after the last entry. Otherwise
     * it stores the index, clears the lyric offset and dispatches on the liked flag: liked songs
     * stream through loadStreamed, others load through playSong. Resetting keyHoldTicks and
     * statsReported readies hold tracking and stats for the new track.
     */
    public final void playTrack(int index) {
        if (index < 0) {
            return;
        }
        if (playlist == null) {
            return;
        }
        if (index >= playlist.songs.length) {
            // This stop path keeps the song's cache.
            this.closePlayer(false);
            this.stopStreaming(false);
            return;
        }
        playIndex = index;
        this.timeOffset = 0;
        if (playlist.songs[playIndex].liked) {
            this.loadStreamed(playlist.songs[playIndex]);
        } else {
            this.playSong(playlist.songs[playIndex]);
        }
        this.keyHoldTicks = -1;
        this.statsReported = false;
    }

    /**
     * Loads a song for local playback. It first tears down any stream and player, releasing the
     * cache for both, then switches currentSong and hands the load to PlayerLoadThread. switching
     * is cleared here only on the loading early return; on the normal path it is still set when
     * the thread starts.
     */
    public final void playSong(Song track) {
        if (this.switching) {
            return;
        }
        this.switching = true;
        this.stopStreaming(true);
        this.closePlayer(true);
        // Checked after the teardown, so a call during loading still stops the current audio but
        // loads nothing new.
        if (this.loading) {
            this.switching = false;
            return;
        }
        if (this.currentSong != null) {
            this.currentSong.releaseCache();
        }
        this.currentSong = track;
        // The playing marks are refreshed and infoPage is reset so the info line starts with the
        // new title.
        PlaylistScreen.refreshPlayingMarks();
        infoPage = 0;
        new PlayerLoadThread(this, track).start();
    }

    /**
     * Starts an already prepared player, or reloads the current index through playTrack if none
     * exists. The listener is added before start so the started event reaches playerUpdate.
     * playing is set only after start returns, and exceptions are swallowed.
     */
    public final void startPlayback() {
        if (this.currentSong == null) {
            return;
        }
        if (player != null) {
            try {
                player.addPlayerListener(this);
                player.start();
                Thread.sleep(10L);
                this.playing = true;
            } catch (Exception e) {
            }
        } else {
            this.playTrack(playIndex);
        }
    }

    /**
     * Switches to streamed playback. The local player and any old stream are stopped first, while
     * online still describes the old track, so their stats report under the old play type. The
     * stream field is nulled and a collection requested before the new CacheStreamer is allocated.
     * Unlike playSong, this method clears switching itself, and a separate thread fetches lyrics
     * and cover.
     */
    public final void loadStreamed(Song song) {
        if (this.switching) {
            return;
        }
        this.switching = true;
        this.closePlayer(true);
        this.stopStreaming(true);
        this.position = 0;
        this.online = true;
        this.currentSong = song;
        PlaylistScreen.refreshPlayingMarks();
        infoPage = 0;
        this.stream = null;
        System.gc();
        // Marks the start of the switch and resets streamStarted for the new stream.
        this.switchStartMillis = System.currentTimeMillis();
        this.streamStarted = false;
        this.stream = new CacheStreamer();
        this.stream.setSong(song);
        this.stream.startDownload();
        this.statsReported = false;
        this.switching = false;
        new StreamedLyricsCoverThread(this, song).start();
    }

    /**
     * Stops streamed playback and releases the song's cache.
     */
    public final void unloadCurrent() {
        this.stopStreaming(true);
    }

    /**
     * Tears down streamed playback. It always clears playing, but returns there when no song is
     * current. Stats are reported before the stream is stopped and nulled, while stream and online
     * still describe the track, because reportStats reads stream.waitCount and online.
     */
    public final void stopStreaming(boolean releaseCache) {
        this.playing = false;
        if (this.currentSong == null) {
            return;
        }
        this.position = 0;
        this.pausedByUser = false;
        if (this.stream != null) {
            this.playedSeconds = (int) (this.stream.getPosition() / 10000L);
            this.reportStats();
            this.stream.stopPlayback();
            this.stream.releasePlayers();
            this.stream.cleanup();
            this.stream = null;
        }
        if (releaseCache) {
            this.currentSong.releaseCache();
        }
        // online is cleared only after teardown, so later reports count as local.
        this.online = false;
        this.stream = null;
        System.gc();
    }

    /**
     * Saves the media time in position before stopping, so resumePlayback restarts from the same
     * point. Exceptions are swallowed.
     */
    public final void pausePlayback() {
        if (this.currentSong == null) {
            return;
        }
        try {
            this.playing = false;
            this.position = (int) (player.getMediaTime() / 10000L);
            player.stop();
        } catch (Exception e) {
        }
    }

    /**
     * Stops the local player and releases the song's cache.
     */
    public final void closeLocalPlayer() {
        this.closePlayer(true);
    }

    /**
     * Tears down the local player: records played time, reports stats, then stops, deallocates and
     * closes the player and nulls the static field. The 100 ms sleep runs whether or not a player
     * existed, and the cache is released only on request, after the player is gone.
     */
    private void closePlayer(boolean releaseCache) {
        this.playing = false;
        if (this.currentSong == null) {
            return;
        }
        try {
            if (player != null) {
                this.playedSeconds = (int) (player.getMediaTime() / 10000L);
                this.reportStats();
                player.stop();
                this.playing = false;
                player.deallocate();
                player.close();
                player = null;
            }
            Thread.sleep(100L);
        } catch (Exception exception) {
        }
        if (releaseCache) {
            this.currentSong.releaseCache();
        }
    }

    /**
     * Restarts at the saved position, converting hundredths to microseconds with * 10000. It does
     * nothing without a player.
     */
    public final void resumePlayback() {
        if (this.currentSong == null) {
            return;
        }
        if (player != null) {
            try {
                player.setMediaTime(this.position * 10000);
                player.start();
                this.playing = true;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Advances according to playMode. It first finds currentSong in the list by reference; if
     * absent it falls back to playIndex - 1, so mode 2 then plays the entry at playIndex itself.
     * Example: playIndex 3 with the current song missing from the list gives index 2, and entry 3
     * plays. The index is clamped to the list before the mode switch.
     */
    public final void playNext() {
        int index;
        if (playlist == null || playlist.songs == null) {
            return;
        }
        if (playlist.songs.length <= 0) return;
        SongList songs = playlist;
        Song current = this.currentSong;
        int found = -1;
        for (index = 0; index < songs.songs.length; ++index) {
            if (current != songs.songs[index]) continue;
            found = index;
            break;
        }
        index = found;
        if (found < 0) {
            index = playIndex - 1;
        }
        if (index > playlist.songs.length) {
            index = playlist.songs.length - 1;
        }
        if (index < 0) {
            index = 0;
        }
        playIndex = index;
        switch (playMode) {
            // Mode 1 replays the same entry.
            case 1: {
                this.playTrack(playIndex);
                return;
            }
            case 2: {
                // Past the last entry, playTrack stops playback instead of wrapping.
                this.playTrack(playIndex + 1);
                return;
            }
            case 3: {
                if (playIndex < playlist.songs.length - 1) {
                    this.playTrack(playIndex + 1);
                    return;
                }
                this.playTrack(0);
                return;
            }
            case 4: {
                // The random start is |length + nextInt()| % length. From there it steps forward,
                // wrapping, past entries equal to the current song, a step skipped for a
                // single-entry list. Example: with 5 songs and a start of 2 equal to the current
                // song, entry 3 plays.
                Random random = new Random();
                int next;
                for (next = Math.abs(playlist.songs.length + random.nextInt()) % playlist.songs.length; playlist.songs.length > 1 && playlist.songs[next].equals(this.currentSong); next = (next + 1) % playlist.songs.length) {
                }
                this.playTrack(next);
                return;
            }
        }
    }

    /**
     * Steps back according to playMode and does nothing for lists with fewer than two songs.
     * playIndex is resynced the same way as in playNext.
     */
    public final void playPrevious() {
        int index;
        if (playlist == null || playlist.songs == null) {
            return;
        }
        if (playlist.songs.length <= 1) return;
        SongList list = playlist;
        Song current = this.currentSong;
        int found = -1;
        for (index = 0; index < list.songs.length; ++index) {
            if (current != list.songs[index]) continue;
            found = index;
            break;
        }
        index = found;
        if (found < 0) {
            index = playIndex - 1;
        }
        if (index > playlist.songs.length) {
            index = playlist.songs.length - 1;
        }
        if (index < 0) {
            index = 0;
        }
        playIndex = index;
        switch (playMode) {
            // Modes 1 and 3 both move to the previous entry and wrap from 0 to the last.
            case 1: {
                if (playIndex > 0) {
                    this.playTrack(playIndex - 1);
                    return;
                }
                this.playTrack(playlist.songs.length - 1);
                return;
            }
            case 2: {
                // At index 0 this passes -1, which playTrack ignores, so nothing changes.
                this.playTrack(playIndex - 1);
                return;
            }
            case 3: {
                if (playIndex > 0) {
                    this.playTrack(playIndex - 1);
                    return;
                }
                this.playTrack(playlist.songs.length - 1);
                return;
            }
            case 4: {
                // Draws until the index differs from playIndex. The list has at least two entries
                // here, so another index exists.
                Random random = new Random();
                int previous;
                for (previous = Math.abs(random.nextInt() % playlist.songs.length); previous == playIndex; previous = Math.abs(random.nextInt() % playlist.songs.length)) {
                }
                this.playTrack(previous);
                return;
            }
        }
    }

    /**
     * Press handler that mostly records intent; release does the work. It is ignored while help or
     * the menu is shown. Each negative code gets the handling of the digit key sharing its case.
     */
    public final void keyPressed(int keyCode) {
        if (this.showHelp) {
            return;
        }
        if (this.menu.visible) {
            return;
        }
        switch (keyCode) {
            case -1: 
            case Canvas.KEY_NUM2: {
                // Volume moves in steps of 10 within 0..100 and shows the overlay for 20 frames;
                // at 100, another press gives 110, clamped back to 100.
                volumeOverlayTicks = 20;
                AppState.volume += 10;
                if (AppState.volume > 100) {
                    AppState.volume = 100;
                }
                if (volumeControl != null) {
                    volumeControl.setLevel(AppState.volume);
                }
                return;
            }
            case -2: 
            case Canvas.KEY_NUM8: {
                volumeOverlayTicks = 20;
                AppState.volume -= 10;
                if (AppState.volume < 0) {
                    AppState.volume = 0;
                }
                if (volumeControl != null) {
                    volumeControl.setLevel(AppState.volume);
                }
                return;
            }
            case -21: 
            case Canvas.KEY_NUM4: {
                // Starts the hold countdown. Whether the press counts as short (change track) or
                // long (seek) is decided by paint and the release.
                this.pendingKey = 2;
                this.keyHoldTicks = 5;
                return;
            }
            case -20: 
            case -5: 
            case Canvas.KEY_NUM5: {
                // The play key only marks pendingKey; the toggle happens on release.
                this.pendingKey = 3;
                return;
            }
            case -22: 
            case Canvas.KEY_NUM6: {
                this.pendingKey = 4;
                this.keyHoldTicks = 5;
                return;
            }
        }
    }

    /**
     * Release handler that performs the key's action. Help dismissal and the menu take precedence.
     * Each path clears pendingKey and keyHoldTicks, which ends any hold.
     */
    public final void keyReleased(int keyCode) {
        if (this.showHelp) {
            this.showHelp = false;
            return;
        }
        if (this.menu.visible) {
            this.menu.handleKey(keyCode);
            return;
        }
        switch (keyCode) {
            // These two codes switch screens and then reach the reset at the end, since the second
            // switch has no case for them.
            case -3: {
                AppState.lyricsScreen.onShow();
                break;
            }
            case -4: {
                AppState.onlineListView.onShow();
                break;
            }
        }
        switch (keyCode) {
            case -22: 
            case Canvas.KEY_NUM6: {
                // A positive keyHoldTicks means release within 5 frames, a short press, so the
                // track changes. After a long press it is 0 and the release only ends seeking. In
                // mode 1 playNext would replay the same entry, so the index is advanced here,
                // wrapping to 0 after the last.
                if (this.keyHoldTicks > 0) {
                    if (playMode == 1) {
                        if (playlist != null && playlist.songs != null) {
                            if (playIndex >= playlist.songs.length - 1) {
                                playIndex = 0;
                            } else {
                                ++playIndex;
                            }
                            this.playTrack(playIndex);
                        }
                    } else {
                        this.playNext();
                    }
                }
                this.pendingKey = 0;
                this.keyHoldTicks = -1;
                return;
            }
            case -21: 
            case Canvas.KEY_NUM4: {
                // A short press goes back. playPrevious handles mode 1 by stepping to the previous
                // entry.
                if (this.keyHoldTicks > 0) {
                    this.playPrevious();
                }
                this.pendingKey = 0;
                this.keyHoldTicks = -1;
                return;
            }
            case -7: {
                AppState.exitApp(1);
                break;
            }
            case -6: {
                // The menu is rebuilt before it is shown, so its labels follow the current state.
                this.initMenu();
                this.menu.visible = true;
                break;
            }
            case Canvas.KEY_NUM0: {
                // Cycles the mode 1, 2, 3, 4, 1, shows a toast for the new mode and saves the
                // config.
                ++playMode;
                if (playMode > 4) {
                    playMode = 1;
                }
                switch (playMode) {
                    case 1: {
                        Toast.show("\u5207\u6362\u5230 \u5355\u66f2\u5faa\u73af", 30);
                        break;
                    }
                    case 2: {
                        Toast.show("\u5207\u6362\u5230 \u987a\u5e8f\u64ad\u653e", 30);
                        break;
                    }
                    case 3: {
                        Toast.show("\u5207\u6362\u5230 \u5217\u8868\u5faa\u73af", 30);
                        break;
                    }
                    case 4: {
                        Toast.show("\u5207\u6362\u5230 \u968f\u673a\u64ad\u653e", 30);
                        break;
                    }
                }
                AppState.saveConfig();
                break;
            }
            case -20: 
            case -5: 
            case Canvas.KEY_NUM5: {
                // Online: a failed stream is restarted through the same liked-flag dispatch as
                // playTrack; otherwise the stream is paused or resumed according to playing.
                if (this.online) {
                    if (this.stream.failed) {
                        this.stopStreaming(true);
                        if (this.currentSong.liked) {
                            this.loadStreamed(this.currentSong);
                        } else {
                            this.playSong(this.currentSong);
                        }
                    } else if (this.playing) {
                        this.stream.pause();
                    } else {
                        this.stream.resume();
                    }
                    this.pendingKey = 0;
                    this.keyHoldTicks = -1;
                    return;
                }
                this.pendingKey = 0;
                // Local: pause while playing, resume at the saved position when a player exists,
                // and otherwise startPlayback, which loads the track if needed.
                if (this.playing) {
                    this.pausePlayback();
                } else if (player != null) {
                    this.resumePlayback();
                } else {
                    this.startPlayback();
                }
                if (!this.pausedByUser) {
                    this.pausedByUser = true;
                }
                this.pendingKey = 0;
                this.keyHoldTicks = -1;
                return;
            }
        }
        this.pendingKey = 0;
        this.keyHoldTicks = -1;
    }

    /**
     * Presses on the back button (x from base+52 to base+102) or the forward button (base+146 to
     * base+196) start a hold just like keys 4 and 6. Here base is (w-240)/2 and the row spans y
     * from h-90 to h-57. It always returns true.
     */
    public final boolean pointerPressed(int x, int y) {
        if (this.menu.visible) {
            this.menu.onPress(x, y);
            return true;
        }
        if (x > (Images.screenWidth - 240) / 2 + 52 && x < (Images.screenWidth - 240) / 2 + 52 + 50 && y > Images.screenHeight - 90 && y < Images.screenHeight - 90 + 33) {
            this.pendingKey = 2;
            this.keyHoldTicks = 5;
        }
        if (x > (Images.screenWidth - 240) / 2 + 146 && x < (Images.screenWidth - 240) / 2 + 146 + 50 && y > Images.screenHeight - 90 && y < Images.screenHeight - 90 + 33) {
            this.pendingKey = 4;
            this.keyHoldTicks = 5;
        }
        return true;
    }

    /**
     * Ends any hold. Menu releases go to the menu instead.
     */
    public final boolean pointerReleased(int x, int y) {
        if (this.menu.visible) {
            this.menu.onRelease(x, y);
            return true;
        }
        this.pendingKey = 0;
        this.keyHoldTicks = -1;
        return true;
    }

    /**
     * Tap hit-testing. While the menu shows, the tap goes to its edge handling and false is
     * returned; otherwise help is dismissed first. Then the soft-key zones, tab bar and transport
     * row are tested, each routed through keyReleased so taps share the key logic.
     */
    public final boolean handleTap(int x, int y) {
        if (this.menu.visible) {
            this.menu.onEdge(x, y);
            return false;
        }
        if (this.showHelp) {
            this.showHelp = false;
            return true;
        }
        // In the bottom 25 pixels, the left 100 pixels act as menu key -6 and the right 100 as
        // exit key -7.
        if (y > Images.screenHeight - 25) {
            if (x < 100) {
                this.keyReleased(-6);
            }
            if (x > Images.screenWidth - 100) {
                this.keyReleased(-7);
            }
        }
        // Tab bar along the top right, five tabs 37 pixels wide
        if (y <= 30 && x >= Images.screenWidth - 183 && x <= Images.screenWidth) {
            // Tab index from x: at width 240 the grid starts at 57, so x = 130 gives 73/37 = 1,
            // the lyrics screen.
            switch ((x - (Images.screenWidth - 183)) / 37) {
                case 0: {
                    AppState.playlistScreen.onShow();
                    break;
                }
                case 1: {
                    AppState.lyricsScreen.onShow();
                    break;
                }
                case 2: {
                    AppState.playerModule.onShow();
                    break;
                }
                case 3: {
                    AppState.onlineListView.onShow();
                    break;
                }
                case 4: {
                    AppState.searchPage.onShow();
                    break;
                }
            }
        }
        // The favourite button area, from base+7 to base+52, adds the current song to favorites
        // and rebuilds the playlist view.
        if (x > (Images.screenWidth - 240) / 2 + 7 && x < (Images.screenWidth - 240) / 2 + 7 + 45 && y > Images.screenHeight - 90 && y < Images.screenHeight - 90 + 33 && this.currentSong != null) {
            SongLists.addFavorite(this.currentSong);
            PlaylistScreen.rebuildPlaylistView();
        }
        if (x > (Images.screenWidth - 240) / 2 + 52 && x < (Images.screenWidth - 240) / 2 + 52 + 50 && y > Images.screenHeight - 90 && y < Images.screenHeight - 90 + 33) {
            this.keyReleased(Canvas.KEY_NUM4);
        }
        if (x > (Images.screenWidth - 240) / 2 + 146 && x < (Images.screenWidth - 240) / 2 + 146 + 45 && y > Images.screenHeight - 90 && y < Images.screenHeight - 90 + 33) {
            this.keyReleased(Canvas.KEY_NUM6);
        }
        if (x > (Images.screenWidth - 240) / 2 + 102 && x < (Images.screenWidth - 240) / 2 + 102 + 45 && y > Images.screenHeight - 90 && y < Images.screenHeight - 90 + 33) {
            this.keyReleased(-5);
        }
        if (x > (Images.screenWidth - 240) / 2 + 190 && x < (Images.screenWidth - 240) / 2 + 190 + 45 && y > Images.screenHeight - 90 && y < Images.screenHeight - 90 + 33) {
            this.keyReleased(Canvas.KEY_NUM0);
        }
        // Seek bar: the x offset within 165 pixels scales to duration in microseconds. Example:
        // offset 82 with duration 20000 (200 s) gives 82*20000*10000/165 = 99,393,939 µs, about
        // 99.4 s. It applies only while local audio is playing.
        if (x > (Images.screenWidth - 240) / 2 + 36 && x < (Images.screenWidth - 240) / 2 + 36 + 165 && y > Images.screenHeight - 50 && y < Images.screenHeight - 50 + 20) {
            if (this.playing && !this.online && player != null) {
                try {
                    player.start();
                    player.stop();
                    long newTime = (long) (x - (Images.screenWidth - 240) / 2 - 36) * this.duration * 10000L / 165L;
                    player.setMediaTime(newTime);
                    player.start();
                } catch (Exception e) {}
            }
        }
        return true;
    }

    /**
     * Logs one play record per track, and only when more than 500 hundredths (5 s) have been
     * played. Setting playedSeconds to -1 afterwards keeps any later call below that threshold.
     */
    public final void reportStats() {
        if (this.statsReported || this.playedSeconds <= 500) return;
        this.statsReported = true;
        // Fields are key:value pairs joined by '|', so title, artist and platform have '|'
        // replaced with '_'. Times become whole seconds (hundredths / 100, millis / 1000), and the
        // slot is appended as ":slot" only when non-negative. Songs with an empty songId add
        // title, artist and the file name after the last '/' (char 47); others write those keys
        // empty.
        AppLog.appendLog(new StringBuffer().append("<SONG_PLAY>")
            .append("version:")
            .append("DM3.2.0.00_J2ME_000X000")
            .append("|channel:")
            .append(AppState.channelCode)
            .append("|device_type:")
            .append(AppState.platform.replace('|', '_'))
            .append("|play_type:")
            .append(this.online ? "online" : "local")
            .append("|uid:")
            .append(AppState.uid)
            .append("|sid:")
            .append(this.currentSong.songId)
            .append("|road_ids:")
            .append(this.currentSong.remark)
            .append(this.currentSong.slot < 0 ? "" : new StringBuffer().append(":").append(this.currentSong.slot).toString())
            .append("|startup_time:")
            .append(this.online ? new StringBuffer().append("").append(this.startupMillis / 1000L).toString() : "")
            .append("|play_time:")
            .append(this.playedSeconds / 100)
            .append("|song_time:")
            .append(this.duration / 100)
            .append("|block_times:")
            .append(this.stream == null ? "" : new StringBuffer().append("").append(this.stream.waitCount).toString())
            .append("|connect_type:")
            .append(this.currentSong.songId.equals("") ? 
                new StringBuffer()
                    .append("|song_name:")
                    .append(this.currentSong.title.replace('|', '_'))
                    .append("|singer:")
                    .append(this.currentSong.artist.replace('|', '_'))
                    .append("|file_name:")
                    .append(this.currentSong.filePath.substring(
                        this.currentSong.filePath.lastIndexOf(47) + 1, 
                        this.currentSong.filePath.length()
                    ))
                    .toString() : "|song_name:|singer:|file_name:")
            .toString());
        this.playedSeconds = -1;
    }

    /**
     * Listener callback comparing the standard MMAPI event strings. endOfMedia counts the whole
     * duration as played, reports, clears the position and advances with playNext, which follows
     * playMode. deviceUnavailable closes the player but keeps the song's cache.
     */
    public final void playerUpdate(Player player, String event, Object data) {
        if (event.equals("started")) {
            this.playing = true;
        } else if (event.equals("stopped")) {
            if (player != null) {
                player.getState();
            }
            this.playing = false;
        } else if (event.equals("closed")) {
            this.playing = false;
        } else if (event.equals("endOfMedia")) {
            // Duration in microseconds divided by 10000 gives hundredths, the unit reportStats
            // expects.
            this.playedSeconds = (int) (MusicPlayer.player.getDuration() / 10000L);
            this.playing = false;
            this.position = 0;
            this.reportStats();
            this.playNext();
        } else if (event.equals("deviceUnavailable")) {
            this.playing = false;
            this.closePlayer(false);
        }
    }
}

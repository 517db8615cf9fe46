package unnamed;

final class LyricsDownloadTask extends Thread {
    private final String title;
    private final String artist;

    LyricsDownloadTask(String title, String artist) {
        this.title = title;
        this.artist = artist;
    }

    public final void run() {
        byte[] lyricsData;
        BaseScreen.loading = true;
        BaseScreen.loadProgress = 0;
        if ((lyricsData = AppContext.playerModule.song.searchLyrics(this.title, this.artist, "", "", "u")) != null) {
            FileStore.writeFile(new StringBuffer().append(AppContext.playerModule.song.lyricKey).append(".lrc").toString(), lyricsData);
            AppContext.playerModule.song.lyrics = LrcStore.parseLrcBytes(lyricsData);
        }
        BaseScreen.loadProgress = 100;
        try {
            Thread.sleep(100L);
        } catch (Exception e) {}
        if (AppContext.playerModule.song.lyrics != null) {
            MessageBox.show("歌词已搜索", 50);
        }
        BaseScreen.loading = false;
    }
}

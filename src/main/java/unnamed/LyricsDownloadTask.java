/*
 * Searches lyrics for the current song on a background thread. Returned data is saved as songId
 * plus ".lrc" and parsed into the song's lyrics. The busy and progress flags frame the work, with
 * a 100 ms pause after progress reaches 100.
 */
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
        BaseCanvas.busy = true;
        BaseCanvas.progress = 0;
        if ((lyricsData = AppState.playerModule.currentSong.searchLyrics(this.title, this.artist, "", "", "u")) != null) {
            FileStore.writeFile(new StringBuffer().append(AppState.playerModule.currentSong.songId).append(".lrc").toString(), lyricsData);
            AppState.playerModule.currentSong.lyrics = KeyedRecordStore.parseLrcBytes(lyricsData);
        }
        BaseCanvas.progress = 100;
        try {
            Thread.sleep(100L);
        } catch (Exception e) {}
        // This tests the song's lyrics field, not this search's result, so lyrics already loaded
        // earlier also bring up the toast when the search returns null.
        if (AppState.playerModule.currentSong.lyrics != null) {
            Toast.show("歌词已搜索", 50);
        }
        BaseCanvas.busy = false;
    }
}

/*
 * Builds a liked Song from the search result's fields and merges it into SongLists. It inserts the
 * song into the play queue, makes the queue the player's playlist, and plays it from its position
 * there. The remark holds the search page's last playlist JSON, and slot records where the result
 * sat.
 */
package unnamed;

// Search result popup "立即播放": add the song to the play queue and play it
// (the search-page twin of QueueAddTask).
final class AddToPlayQueueAction implements Action {
    private final SearchPage owner;
    private final String title;
    private final String playUrl;
    private final String songId;
    private final String artist;
    private final int duration;

    AddToPlayQueueAction(SearchPage owner, String title, String playUrl, String songId, String artist, int duration) {
        this.owner = owner;
        this.title = title;
        this.playUrl = playUrl;
        this.songId = songId;
        this.artist = artist;
        this.duration = duration;
    }

    public final void run() {
        Song track = new Song();
        track.title = title;
        track.liked = true;
        track.filePath = playUrl;
        track.songId = songId;
        track.artist = artist;
        track.duration = new StringBuffer().append("").append(duration).toString();
        track.remark = SearchPage.lastPlaylistJson;
        // With offset 20 and the fourth row selected (selectedIndex 3), slot is 24.
        track.slot = owner.offset + owner.results.selectedIndex + 1;
        Song added = SongLists.addSongMerged(track, true);
        SongLists.playQueue.insertSong(added, true, false);
        // The queue becomes the player's playlist before the lookup, so the index found below
        // refers to the queue.
        MusicPlayer.setPlaylist(SongLists.playQueue);
        int index = SongLists.playQueue.indexOf(added);
        // If the merged song is not found in the queue, an error toast is shown and nothing plays.
        if (index >= 0) {
            AppState.playerModule.playTrack(index);
            AppState.playerModule.onShow();
        } else {
            Toast.show("\u52A0\u5165\u64AD\u653E\u961F\u5217\u51FA\u9519", 50);
        }
        PlaylistScreen.rebuildPlaylistView();
        PlaylistScreen.showPlaylist(PlaylistScreen.currentPlaylist);
    }
}

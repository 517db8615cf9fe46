/*
 * Action that builds a Song from the stored track details and merges it into SongLists. It then
 * inserts the song into the play queue, makes that queue the player's playlist and starts playback
 * at the song's position. Finally it refreshes the playlist screen.
 */
package unnamed;

final class QueueAddTask implements Action
{
    private final String title;
    private final String playUrl;
    private final String songId;
    private final String artist;
    private final int duration;

    QueueAddTask(String title, String playUrl, String songId, String artist, int duration)
    {
        this.title = title;
        this.playUrl = playUrl;
        this.songId = songId;
        this.artist = artist;
        this.duration = duration;
    }

    public final void run()
    {
        Song track = new Song();
        track.title = title;
        track.liked = true;
        track.filePath = playUrl;
        track.songId = songId;
        track.artist = artist;
        // Duration is stored as a decimal string; for example, 215 becomes "215".
        track.duration = (new StringBuffer()).append("").append(duration).toString();
        track.remark = OnlineListView.pageState;
        track.slot = -1;
        Song added = SongLists.addSongMerged(track, true);
        // Later steps use the Song returned by addSongMerged rather than track, so the queue
        // lookup uses the same object that was inserted.
        SongLists.playQueue.insertSong(added, true, false);
        MusicPlayer.setPlaylist(SongLists.playQueue);
        int index = SongLists.playQueue.indexOf(added);
        // A negative index means the song is not in the queue, so an error toast is shown and
        // nothing plays.
        if (index >= 0)
        {
            AppState.playerModule.playTrack(index);
            AppState.playerModule.onShow();
        }
        else
            Toast.show("\u52A0\u5165\u64AD\u653E\u961F\u5217\u51FA\u9519", 50);
        // The playlist view is rebuilt on both the success and failure paths.
        PlaylistScreen.rebuildPlaylistView();
        PlaylistScreen.showPlaylist(PlaylistScreen.currentPlaylist);
    }
}

package unnamed;

final class QueueAddTask implements Action
{
    private final String title;
    private final String artist;
    private final String source;
    private final String album;
    private final int duration;

    QueueAddTask(String title, String artist, String source, String album, int duration)
    {
        this.title = title;
        this.artist = artist;
        this.source = source;
        this.album = album;
        this.duration = duration;
    }

    public final void run()
    {
        Track track = new Track();
        track.title = title;
        track.liked = true;
        track.filePath = artist;
        track.lyricKey = source;
        track.artist = album;
        track.lyricsUrl = (new StringBuffer()).append("").append(duration).toString();
        track.remark = MainScreen.listTag;
        track.slot = -1;
        Track added = PlayerUtil.addSongMerged(track, true);
        PlayerUtil.playQueue.addTrack(added, true, false);
        Player2.setPlaylist(PlayerUtil.playQueue);
        int index = PlayerUtil.playQueue.indexOf(added);
        if (index >= 0)
        {
            AppContext.playerModule.playTrack(index);
            ((BaseScreen) AppContext.playerModule).refresh();
        }
        else
            MessageBox.show("\u52A0\u5165\u64AD\u653E\u961F\u5217\u51FA\u9519", 50);
        PlaylistCursor.clear();
        PlaylistCursor.show(PlaylistCursor.current);
    }
}

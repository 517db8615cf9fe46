package unnamed;

final class DownloadThread extends Thread
{
    private final DownloadAction action;

    DownloadThread(DownloadAction action) {
        this.action = action;
    }

    public final void run() {
        String playUrl = "";

        for(int i = 0; i < DownloadInfo.getNodes(DownloadAction.getOwner(action)).size(); ++i) {
            if (((XmlNode)DownloadInfo.getNodes(DownloadAction.getOwner(action)).elementAt(i)).getValueOrDefault("at", "").equals("pl")) {
                playUrl = ((XmlNode)DownloadInfo.getNodes(DownloadAction.getOwner(action)).elementAt(i)).getValueOrDefault("url", "");
            }
        }
        Song song=new Song();
        song.title=DownloadInfo.getTitle(DownloadAction.getOwner(action));
        song.artist=DownloadInfo.getArtist(DownloadAction.getOwner(action));
        song.lyricKey=DownloadInfo.getKey(DownloadAction.getOwner(action));
        song.isDownloaded=true;
        song.lyricsUrl=DownloadInfo.getLyricsUrl(DownloadAction.getOwner(action))+"";
        song.filePath=playUrl;
        Song mergedSong=SongLists.addSongMerged(song,true);
        SongLists.userLists[DownloadAction.getIndex(action)].addSong(mergedSong);
        PlaylistScreen.rebuildPlaylistView();
        PlaylistScreen.showPlaylist(PlaylistScreen.currentPlaylist);

    }
}

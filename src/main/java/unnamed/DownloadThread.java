package unnamed;

final class DownloadThread extends Thread
{
    private final DownloadAction action;

    DownloadThread(DownloadAction action) {
        this.action = action;
    }

    public final void run() {
        String playUrl = "";

        for(int i = 0; i < ShowEditMenuTask.getItems(DownloadAction.getOwner(action)).size(); ++i) {
            if (((XmlNode)ShowEditMenuTask.getItems(DownloadAction.getOwner(action)).elementAt(i)).getValueOrDefault("at", "").equals("pl")) {
                playUrl = ((XmlNode)ShowEditMenuTask.getItems(DownloadAction.getOwner(action)).elementAt(i)).getValueOrDefault("url", "");
            }
        }
        Song song=new Song();
        song.title=ShowEditMenuTask.getTitle(DownloadAction.getOwner(action));
        song.artist=ShowEditMenuTask.getArtist(DownloadAction.getOwner(action));
        song.songId=ShowEditMenuTask.getSongId(DownloadAction.getOwner(action));
        song.liked=true;
        song.duration=ShowEditMenuTask.getDuration(DownloadAction.getOwner(action))+"";
        song.filePath=playUrl;
        Song mergedSong=SongLists.addSongMerged(song,true);
        SongLists.userLists[DownloadAction.getIndex(action)].addSong(mergedSong);
        PlaylistScreen.rebuildPlaylistView();
        PlaylistScreen.showPlaylist(PlaylistScreen.currentPlaylist);

    }
}

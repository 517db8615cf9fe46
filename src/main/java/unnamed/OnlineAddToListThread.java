package unnamed;

final class OnlineAddToListThread extends Thread
{
    private final OnlineAddToListAction action;

    OnlineAddToListThread(OnlineAddToListAction action) {
        this.action = action;
    }

    public final void run() {
        String playUrl = "";

        for(int i = 0; i < ShowEditMenuTask.getItems(OnlineAddToListAction.getOwner(action)).size(); ++i) {
            if (((XmlNode)ShowEditMenuTask.getItems(OnlineAddToListAction.getOwner(action)).elementAt(i)).getValueOrDefault("at", "").equals("pl")) {
                playUrl = ((XmlNode)ShowEditMenuTask.getItems(OnlineAddToListAction.getOwner(action)).elementAt(i)).getValueOrDefault("url", "");
            }
        }
        Song song=new Song();
        song.title=ShowEditMenuTask.getTitle(OnlineAddToListAction.getOwner(action));
        song.artist=ShowEditMenuTask.getArtist(OnlineAddToListAction.getOwner(action));
        song.songId=ShowEditMenuTask.getSongId(OnlineAddToListAction.getOwner(action));
        song.liked=true;
        song.duration=ShowEditMenuTask.getDuration(OnlineAddToListAction.getOwner(action))+"";
        song.filePath=playUrl;
        Song mergedSong=SongLists.addSongMerged(song,true);
        SongLists.userLists[OnlineAddToListAction.getIndex(action)].addSong(mergedSong);
        PlaylistScreen.rebuildPlaylistView();
        PlaylistScreen.showPlaylist(PlaylistScreen.currentPlaylist);

    }
}

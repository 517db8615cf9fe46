/*
 * Builds a liked Song from the details held by the add-to-list menu and merges it into the library
 * with SongLists.addSongMerged. The merged result is added to the user list chosen by the action's
 * index, and the current playlist is then rebuilt and shown. The work runs on its own thread, so
 * the action's run returns at once.
 */
package unnamed;

final class OnlineAddToListThread extends Thread
{
    private final OnlineAddToListAction action;

    OnlineAddToListThread(OnlineAddToListAction action) {
        this.action = action;
    }

    public final void run() {
        String playUrl = "";

        // Keeps the url of the last item whose at value is pl; if no item matches, playUrl stays
        // empty.
        for(int i = 0; i < ShowAddToListMenuAction.getItems(OnlineAddToListAction.getOwner(action)).size(); ++i) {
            if (((XmlNode)ShowAddToListMenuAction.getItems(OnlineAddToListAction.getOwner(action)).elementAt(i)).getValueOrDefault("at", "").equals("pl")) {
                playUrl = ((XmlNode)ShowAddToListMenuAction.getItems(OnlineAddToListAction.getOwner(action)).elementAt(i)).getValueOrDefault("url", "");
            }
        }
        Song song=new Song();
        song.title=ShowAddToListMenuAction.getTitle(OnlineAddToListAction.getOwner(action));
        song.artist=ShowAddToListMenuAction.getArtist(OnlineAddToListAction.getOwner(action));
        song.songId=ShowAddToListMenuAction.getSongId(OnlineAddToListAction.getOwner(action));
        song.liked=true;
        song.duration=ShowAddToListMenuAction.getDuration(OnlineAddToListAction.getOwner(action))+"";
        song.filePath=playUrl;
        Song mergedSong=SongLists.addSongMerged(song,true);
        // The Song returned by addSongMerged is added, not the local one, and index must be within
        // SongLists.userLists.
        SongLists.userLists[OnlineAddToListAction.getIndex(action)].addSong(mergedSong);
        PlaylistScreen.rebuildPlaylistView();
        PlaylistScreen.showPlaylist(PlaylistScreen.currentPlaylist);

    }
}

/*
 * Builds a liked Song from the details held by the add-to-list menu and merges it into the library
 * with SongLists.addSongMerged. It inserts the merged result into the play queue and redraws the
 * current playlist. Running on its own thread lets the action's run return at once.
 */
package unnamed;

// Background request thread
final class OnlineAddToQueueThread extends Thread {
    private final OnlineAddToQueueAction owner;

    OnlineAddToQueueThread(OnlineAddToQueueAction owner) {
        this.owner = owner;
    }

    public final void run() {
        String playUrl = "";
        // Scans every item and keeps the url of the last one whose at value is pl; with no such
        // item, playUrl stays empty.
        for (int i = 0; i < ShowAddToListMenuAction.getItems(OnlineAddToQueueAction.getOwner(this.owner)).size(); i++) {
            if (((XmlNode) ShowAddToListMenuAction.getItems(OnlineAddToQueueAction.getOwner(this.owner)).elementAt(i)).getValueOrDefault("at", "").equals("pl")) {
                playUrl = ((XmlNode) ShowAddToListMenuAction.getItems(OnlineAddToQueueAction.getOwner(this.owner)).elementAt(i)).getValueOrDefault("url", "");
            }
        }

        // Fill in all metadata fields and add to music library as favorite
        Song song;
        (song = new Song()).title = ShowAddToListMenuAction.getTitle(OnlineAddToQueueAction.getOwner(this.owner));
        song.artist = ShowAddToListMenuAction.getArtist(OnlineAddToQueueAction.getOwner(this.owner));
        song.songId = ShowAddToListMenuAction.getSongId(OnlineAddToQueueAction.getOwner(this.owner));
        song.liked = true;  // new songs are always liked
        song.duration = "" + ShowAddToListMenuAction.getDuration(OnlineAddToQueueAction.getOwner(this.owner));

        song.filePath = playUrl;

        Song mergedSong = SongLists.addSongMerged(song, true);
        // The returned Song, not the local one, is queued.
        SongLists.playQueue.insertSong(mergedSong, true, true);
        PlaylistScreen.rebuildPlaylistView();
        PlaylistScreen.showPlaylist(PlaylistScreen.currentPlaylist);
    }
}

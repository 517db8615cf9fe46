/*
 * Adds the search result currently open in the owner's menu to a user playlist, on its own thread.
 * It scans the owner's item nodes for a play URL, fills a new Song from the owner's title, artist,
 * id and duration, and merges it into the song store. It then appends the returned song to the
 * list chosen by the owner's list index and rebuilds and reshows the playlist view.
 */
package unnamed;

final class AddSongThread extends Thread {
    private final SearchAddToListAction owner;

    AddSongThread(SearchAddToListAction owner) {
        this.owner = owner;
    }

    public final void run() {
        String playUrl = "";
        int i=0;
        // Every node whose "at" value is "pl" overwrites playUrl, so the last such node wins; with
        // no such node the file path stays empty.
        while( i < BuildMenuAction.getItems(SearchAddToListAction.getOwner(owner)).size()) {
            if(((XmlNode)BuildMenuAction.getItems(SearchAddToListAction.getOwner(owner)).elementAt(i)).getValueOrDefault("at", "").equals("pl"))
                playUrl = ((XmlNode)BuildMenuAction.getItems(SearchAddToListAction.getOwner(owner)).elementAt(i)).getValueOrDefault("url","");
            i=i+1;
        }

        Song song = new Song();
        song.title = BuildMenuAction.getTitle(SearchAddToListAction.getOwner(owner));
        song.artist = BuildMenuAction.getArtist(SearchAddToListAction.getOwner(owner));
        song.songId = BuildMenuAction.getSongId(SearchAddToListAction.getOwner(owner));
        song.liked = true;
        song.duration = "" + BuildMenuAction.getDuration(SearchAddToListAction.getOwner(owner));
        song.filePath = playUrl;
        // The slot is one-based: page offset plus selected row plus one, so offset 20 and row 3
        // give slot 24.
        song.slot = BuildMenuAction.getOwner(SearchAddToListAction.getOwner(owner)).offset + BuildMenuAction.getOwner(SearchAddToListAction.getOwner(owner)).results.selectedIndex + 1;
        song.remark = SearchPage.lastPlaylistJson;
        // The song returned by the merge, not the local one, is what goes into the user list.
        Song merged = SongLists.addSongMerged(song, true);
        int listIndex = SearchAddToListAction.getListIndex(owner);
        SongLists.userLists[listIndex].addSong(merged);
        PlaylistScreen.rebuildPlaylistView();
        PlaylistScreen.showPlaylist(PlaylistScreen.currentPlaylist);
    }
}

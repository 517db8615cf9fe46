/*
 * Builds a liked Song from the owning AddFavoriteAction's title, artist, id and duration, with the
 * file path taken from the item list. It merges the song into SongLists, adds the returned song to
 * favourites, then redraws the playlist that is currently shown.
 */
package unnamed;

final class AddFavoriteThread extends Thread {
    private final AddFavoriteAction owner;

    AddFavoriteThread(AddFavoriteAction owner) {
        this.owner = owner;
    }

    public final void run() {
        String path = "";
        // Every item is checked, and the last one whose at is "pl" supplies the url; with no such
        // item, the path stays "".
        for (int i = 0; i < AddFavoriteAction.getItems(owner).size(); i++) {
            if (((XmlNode) AddFavoriteAction.getItems(owner).elementAt(i))
                    .getValueOrDefault("at", "").equals("pl")) {
                path = ((XmlNode) AddFavoriteAction.getItems(owner).elementAt(i))
                        .getValueOrDefault("url", "");
            }
        }
        Song f = new Song();
        f.title = AddFavoriteAction.getTitle(owner);
        f.artist = AddFavoriteAction.getArtist(owner);
        f.songId = AddFavoriteAction.getSongId(owner);
        f.liked = true;
        f.duration = new StringBuffer().append("").append(AddFavoriteAction.getDuration(owner)).toString();
        f.filePath = path;
        Song merged = SongLists.addSongMerged(f, true);
        // The song returned by the merge, not f, is the one that goes into favourites.
        SongLists.addFavorite(merged);
        PlaylistScreen.rebuildPlaylistView();
        PlaylistScreen.showPlaylist(PlaylistScreen.currentPlaylist);
    }
}

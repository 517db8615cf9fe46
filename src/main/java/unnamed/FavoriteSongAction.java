/*
 * Adds the highlighted song (the row index minus one) to favorites and rebuilds the playlist view.
 */
package unnamed;

final class FavoriteSongAction implements Action {
    public final void run() {
        SongLists.addFavorite(PlaylistScreen.currentPlaylist.songs[PlaylistScreen.songsView.selectedIndex - 1]);
        PlaylistScreen.rebuildPlaylistView();
    }
}

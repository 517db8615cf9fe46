/*
 * Adds the owner player's current song to the favorites and rebuilds the playlist view; it does
 * nothing when no song is current.
 */
package unnamed;

final class FavoriteCurrentSongAction implements Action {
    private final MusicPlayer owner;

    FavoriteCurrentSongAction(MusicPlayer owner) {
        this.owner = owner;
    }

    public final void run() {
        if (owner.currentSong != null) {
            Song f = owner.currentSong;
            SongLists.addFavorite(f);
            PlaylistScreen.rebuildPlaylistView();
        }
    }
}

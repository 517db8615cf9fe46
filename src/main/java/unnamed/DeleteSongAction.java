package unnamed;

final class DeleteSongAction implements Action {
    public final void run() {
        PlayerUtil.addFavorite(PlaylistCursor.currentPlaylist.songs[PlaylistCursor.songsView.selectedIndex - 1]);
        PlaylistCursor.rebuildPlaylistView();
    }
}

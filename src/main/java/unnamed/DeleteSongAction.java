package unnamed;

final class DeleteSongAction implements Action {
    public final void run() {
        SongLists.addFavorite(PlaylistScreen.currentPlaylist.songs[PlaylistScreen.songsView.selectedIndex - 1]);
        PlaylistScreen.rebuildPlaylistView();
    }
}

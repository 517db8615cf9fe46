package unnamed;

final class SaveListAction implements Action {
    private final MusicPlayer owner;

    SaveListAction(MusicPlayer owner) {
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

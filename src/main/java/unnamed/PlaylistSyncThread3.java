package unnamed;

final class PlaylistSyncThread3 extends Thread {
    private final ShowInfoTask owner;

    PlaylistSyncThread3(ShowInfoTask owner) {
        this.owner = owner;
    }

    public final void run() {
        String path = "";
        for (int i = 0; i < ShowInfoTask.getItems(owner).size(); i++) {
            if (((XmlNode) ShowInfoTask.getItems(owner).elementAt(i))
                    .getValueOrDefault("at", "").equals("pl")) {
                path = ((XmlNode) ShowInfoTask.getItems(owner).elementAt(i))
                        .getValueOrDefault("url", "");
            }
        }
        Song f = new Song();
        f.title = ShowInfoTask.getTitle(owner);
        f.artist = ShowInfoTask.getArtist(owner);
        f.lyricKey = ShowInfoTask.getUrl(owner);
        f.liked = true;
        f.lyricsUrl = new StringBuffer().append("").append(ShowInfoTask.getIndex(owner)).toString();
        f.filePath = path;
        Song merged = SongLists.addSongMerged(f, true);
        SongLists.addFavorite(merged);
        PlaylistScreen.rebuildPlaylistView();
        PlaylistScreen.showPlaylist(PlaylistScreen.currentPlaylist);
    }
}

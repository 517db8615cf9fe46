package unnamed;

final class PlaylistSyncThread3 extends Thread {
    private final StartWorkerAction owner;

    PlaylistSyncThread3(StartWorkerAction owner) {
        this.owner = owner;
    }

    public final void run() {
        String path = "";
        for (int i = 0; i < StartWorkerAction.getItems(owner).size(); i++) {
            if (((XmlNode) StartWorkerAction.getItems(owner).elementAt(i))
                    .getValueOrDefault("at", "").equals("pl")) {
                path = ((XmlNode) StartWorkerAction.getItems(owner).elementAt(i))
                        .getValueOrDefault("url", "");
            }
        }
        Song f = new Song();
        f.title = StartWorkerAction.getTitle(owner);
        f.artist = StartWorkerAction.getArtist(owner);
        f.alias = StartWorkerAction.getUrl(owner);
        f.liked = true;
        f.lyricKey = new StringBuffer().append("").append(StartWorkerAction.getIndex(owner)).toString();
        f.filePath = path;
        Song merged = SongLists.addSongMerged(f, true);
        SongLists.addFavorite(merged);
        PlaylistScreen.rebuildPlaylistView();
        PlaylistScreen.showPlaylist(PlaylistScreen.currentPlaylist);
    }
}

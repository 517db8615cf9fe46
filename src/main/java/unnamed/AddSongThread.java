package unnamed;

final class AddSongThread extends Thread {
    private final SearchAddToListAction owner;

    AddSongThread(SearchAddToListAction owner) {
        this.owner = owner;
    }

    public final void run() {
        String l_pl = "";
        int i=0;
        while( i < BuildMenuAction.getItems(SearchAddToListAction.getOwner(owner)).size()) {
            if(((XmlNode)BuildMenuAction.getItems(SearchAddToListAction.getOwner(owner)).elementAt(i)).getValueOrDefault("at", "").equals("pl"))
                l_pl = ((XmlNode)BuildMenuAction.getItems(SearchAddToListAction.getOwner(owner)).elementAt(i)).getValueOrDefault("url","");
            i=i+1;
        }

        Song sg = new Song();
        sg.title = BuildMenuAction.getTitle(SearchAddToListAction.getOwner(owner));
        sg.artist = BuildMenuAction.getArtist(SearchAddToListAction.getOwner(owner));
        sg.songId = BuildMenuAction.getUrl(SearchAddToListAction.getOwner(owner));
        sg.liked = true;
        sg.duration = "" + BuildMenuAction.getLyricsUrl(SearchAddToListAction.getOwner(owner));
        sg.filePath = l_pl;
        sg.slot = BuildMenuAction.getOwner(SearchAddToListAction.getOwner(owner)).offset + BuildMenuAction.getOwner(SearchAddToListAction.getOwner(owner)).results.selectedIndex + 1;
        sg.remark = SearchPage.lastPlaylistJson;
        Song sg2 = SongLists.addSongMerged(sg, true);
        int expCate = SearchAddToListAction.getIndex(owner);
        SongLists.userLists[expCate].addSong(sg2);
        PlaylistScreen.rebuildPlaylistView();
        PlaylistScreen.showPlaylist(PlaylistScreen.currentPlaylist);
    }
}

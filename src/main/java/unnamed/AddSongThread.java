package unnamed;

final class AddSongThread extends Thread {
    private final TrackActionCommand owner;

    AddSongThread(TrackActionCommand owner) {
        this.owner = owner;
    }

    public final void run() {
        String l_pl = "";
        int i=0;
        while( i < BuildMenuAction.getItems(TrackActionCommand.getOwner(owner)).size()) {
            if(((XmlNode)BuildMenuAction.getItems(TrackActionCommand.getOwner(owner)).elementAt(i)).getValueOrDefault("at", "").equals("pl"))
                l_pl = ((XmlNode)BuildMenuAction.getItems(TrackActionCommand.getOwner(owner)).elementAt(i)).getValueOrDefault("url","");
            i=i+1;
        }

        Song sg = new Song();
        sg.title = BuildMenuAction.getTitle(TrackActionCommand.getOwner(owner));
        sg.artist = BuildMenuAction.getArtist(TrackActionCommand.getOwner(owner));
        sg.lyricKey = BuildMenuAction.getUrl(TrackActionCommand.getOwner(owner));
        sg.liked = true;
        sg.lyricsUrl = "" + BuildMenuAction.getLyricsUrl(TrackActionCommand.getOwner(owner));
        sg.filePath = l_pl;
        sg.slot = BuildMenuAction.getOwner(TrackActionCommand.getOwner(owner)).offset + BuildMenuAction.getOwner(TrackActionCommand.getOwner(owner)).results.selectedIndex + 1;
        sg.remark = SearchPage.lastPlaylistJson;
        Song sg2 = SongLists.addSongMerged(sg, true);
        int expCate = TrackActionCommand.getIndex(owner);
        SongLists.userLists[expCate].addSong(sg2);
        PlaylistScreen.rebuildPlaylistView();
        PlaylistScreen.showPlaylist(PlaylistScreen.currentPlaylist);
    }
}

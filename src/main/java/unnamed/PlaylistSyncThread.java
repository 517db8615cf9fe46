package unnamed;

final class PlaylistSyncThread extends Thread {
   private final FolderActionCommand owner;

   PlaylistSyncThread(FolderActionCommand owner) {
      this.owner = owner;
   }

   public final void run() {
      String playUrl = "";

      for(int i = 0; i < BuildMenuAction.getItems(FolderActionCommand.getOwner(this.owner)).size(); ++i) {
         if(((XmlNode)BuildMenuAction.getItems(FolderActionCommand.getOwner(this.owner)).elementAt(i)).getValueOrDefault("at", "").equals("pl")) {
            playUrl = ((XmlNode)BuildMenuAction.getItems(FolderActionCommand.getOwner(this.owner)).elementAt(i)).getValueOrDefault("url", "");
         }
      }

      Song song;
      (song = new Song()).title = BuildMenuAction.getTitle(FolderActionCommand.getOwner(this.owner));
      song.artist = BuildMenuAction.getArtist(FolderActionCommand.getOwner(this.owner));
      song.lyricKey = BuildMenuAction.getUrl(FolderActionCommand.getOwner(this.owner));
      song.liked = true;
      song.lyricsUrl = (new StringBuffer()).append("").append(BuildMenuAction.getIndex(FolderActionCommand.getOwner(this.owner))).toString();
      song.filePath = playUrl;
      song.remark = SearchPage.lastPlaylistJson;
      song.slot = BuildMenuAction.getOwner(FolderActionCommand.getOwner(this.owner)).offset + BuildMenuAction.getOwner(FolderActionCommand.getOwner(this.owner)).results.selectedIndex + 1;
      Song merged = SongLists.addSongMerged(song, true);
      SongLists.playQueue.insertSong(merged, true, true);
      PlaylistScreen.rebuildPlaylistView();
      PlaylistScreen.showPlaylist(PlaylistScreen.currentPlaylist);
   }
}

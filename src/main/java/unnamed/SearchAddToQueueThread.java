/*
 * Adds the song behind a search result's menu to the play queue, on a worker thread. The play URL
 * comes from the menu's items, and the Song is built from the BuildMenuAction's title, artist, id
 * and duration. The song is merged into the song library, the returned instance goes into the
 * queue, and the playlist view is rebuilt and shown.
 */
package unnamed;

final class SearchAddToQueueThread extends Thread {
   private final SearchAddToQueueAction owner;

   SearchAddToQueueThread(SearchAddToQueueAction owner) {
      this.owner = owner;
   }

   public final void run() {
      String playUrl = "";

      // The last item whose at value is pl supplies the URL. If no item matches, filePath stays
      // empty.
      for(int i = 0; i < BuildMenuAction.getItems(SearchAddToQueueAction.getOwner(this.owner)).size(); ++i) {
         if(((XmlNode)BuildMenuAction.getItems(SearchAddToQueueAction.getOwner(this.owner)).elementAt(i)).getValueOrDefault("at", "").equals("pl")) {
            playUrl = ((XmlNode)BuildMenuAction.getItems(SearchAddToQueueAction.getOwner(this.owner)).elementAt(i)).getValueOrDefault("url", "");
         }
      }

      Song song;
      (song = new Song()).title = BuildMenuAction.getTitle(SearchAddToQueueAction.getOwner(this.owner));
      song.artist = BuildMenuAction.getArtist(SearchAddToQueueAction.getOwner(this.owner));
      song.songId = BuildMenuAction.getSongId(SearchAddToQueueAction.getOwner(this.owner));
      song.liked = true;
      // Appending to a buffer turns the duration into the string form that the Song keeps.
      song.duration = (new StringBuffer()).append("").append(BuildMenuAction.getDuration(SearchAddToQueueAction.getOwner(this.owner))).toString();
      song.filePath = playUrl;
      song.remark = SearchPage.lastPlaylistJson;
      // One-based position of the result across pages: the page offset plus the selected row plus
      // one. For example, offset 20 and row 3 give slot 24.
      song.slot = BuildMenuAction.getOwner(SearchAddToQueueAction.getOwner(this.owner)).offset + BuildMenuAction.getOwner(SearchAddToQueueAction.getOwner(this.owner)).results.selectedIndex + 1;
      // The queue gets the instance returned by the merge, not the Song built above.
      Song merged = SongLists.addSongMerged(song, true);
      SongLists.playQueue.insertSong(merged, true, true);
      PlaylistScreen.rebuildPlaylistView();
      PlaylistScreen.showPlaylist(PlaylistScreen.currentPlaylist);
   }
}

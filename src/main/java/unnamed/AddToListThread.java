package unnamed;

// Songs view "添加到": pick one of the user's own lists and add the selected song to it.
final class AddToListThread extends Thread {

   public final void run() {
      try {
         // songsView rows are one ahead of the songs array. Any failure here, such as no song
         // selected, ends silently in the catch.
         Song song = PlaylistScreen.currentPlaylist.songs[PlaylistScreen.songsView.selectedIndex - 1];
         String[] names = new String[SongLists.userLists.length];
         for (int i = 0; i < names.length; i++) {
            names[i] = SongLists.userLists[i].listTitle;
         }
         ChoiceDialog.show(names, StringTable.labels[41], StringTable.labels[48], StringTable.labels[16]);
         // The song is added only when the dialog is confirmed, to the list at the chosen index.
         if (ChoiceDialog.waitForResult()) {
            SongLists.userLists[ChoiceDialog.getSelectedIndex()].addSong(song);
            PlaylistScreen.rebuildPlaylistView();
         }
      } catch (Exception e) {
      }
   }
}

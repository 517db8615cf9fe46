/*
 * Clears the song list chosen in the playlists view once the user confirms, and runs on its own
 * thread. View indices 0 to 4 select the five fixed lists in SongLists, and index 5 and above
 * select SongLists.userLists with an offset of 5. An empty list only gets a toast and an early
 * return. Otherwise a confirm dialog is shown and its answer is read right after. On yes, the
 * list's songs become an empty array, all lists are saved, a toast is shown and the playlist view
 * is rebuilt.
 */
package unnamed;

final class ClearListThread extends Thread {
   public final void run() {
      String listName;
      switch(PlaylistScreen.playlistsView.selectedIndex) {
      case 0:
         // An already empty list returns here, so no dialog is shown and nothing is saved.
         if(SongLists.playQueue.songs.length <= 0) {
            Toast.show("列表已清空", 50);
            return;
         }

         ConfirmDialog.show("是否要清空" + SongLists.playQueue.listTitle, "确认", "取消");
         if(ConfirmDialog.isConfirmed()) {
            // A zero-length array, not null, is stored so that the length test above still works
            // on the next call.
            SongLists.playQueue.songs = new Song[0];
            SongLists.saveAllLists();
            Toast.show(SongLists.playQueue.listTitle + " 已清空", 50);
            PlaylistScreen.rebuildPlaylistView();
         }
         break;
      case 1:
         if(SongLists.allMusic.songs.length <= 0) {
            Toast.show("列表已清空", 50);
            return;
         }

         ConfirmDialog.show("是否要清空" + SongLists.allMusic.listTitle, "确认", "取消");
         if(ConfirmDialog.isConfirmed()) {
            SongLists.allMusic.songs = new Song[0];
            SongLists.saveAllLists();
            Toast.show(SongLists.allMusic.listTitle + " 已清空", 50);
            PlaylistScreen.rebuildPlaylistView();
         }
         break;
      case 2:
         if(SongLists.favorites.songs.length <= 0) {
            Toast.show("列表已清空", 50);
            return;
         }

         ConfirmDialog.show("是否要清空" + SongLists.favorites.listTitle, "确认", "取消");
         if(ConfirmDialog.isConfirmed()) {
            SongLists.favorites.songs = new Song[0];
            SongLists.saveAllLists();
            Toast.show(SongLists.favorites.listTitle + " 已清空", 50);
            PlaylistScreen.rebuildPlaylistView();
         }
         break;
      case 3:
         if(SongLists.downloads.songs.length <= 0) {
            Toast.show("列表已清空", 50);
            return;
         }

         ConfirmDialog.show("是否要清空" + SongLists.downloads.listTitle, "确认", "取消");
         if(ConfirmDialog.isConfirmed()) {
            SongLists.downloads.songs = new Song[0];
            SongLists.saveAllLists();
            Toast.show(SongLists.downloads.listTitle + " 已清空", 50);
            PlaylistScreen.rebuildPlaylistView();
            // Only the downloads case also resets the download manager after clearing.
            AppState.downloadManager.reset();
         }
         break;
      case 4:
         if(SongLists.ringtones.songs.length <= 0) {
            Toast.show("列表已清空", 50);
            return;
         }

         ConfirmDialog.show("是否要清空" + SongLists.ringtones.listTitle, "确认", "取消");
         if(ConfirmDialog.isConfirmed()) {
            SongLists.ringtones.songs = new Song[0];
            SongLists.saveAllLists();
            Toast.show(SongLists.ringtones.listTitle + " 已清空", 50);
            PlaylistScreen.rebuildPlaylistView();
         }
      }

      // This check runs after the switch for every index, but it is false for 0 to 4, so those
      // cases never reach it. For example, selectedIndex 7 clears userLists[2].
      if(PlaylistScreen.playlistsView.selectedIndex >= 5) {
         int userListIndex = PlaylistScreen.playlistsView.selectedIndex - 5;
         if(SongLists.userLists[userListIndex].songs.length <= 0) {
            Toast.show("列表已清空", 50);
            return;
         }

         // The title is read once and reused in both the dialog and the toast.
         listName = SongLists.userLists[userListIndex].listTitle;
         ConfirmDialog.show("是否要清空列表:" + listName, "确认", "取消");
         if(ConfirmDialog.isConfirmed()) {
            SongLists.userLists[userListIndex].songs = new Song[0];
            SongLists.saveAllLists();
            Toast.show("列表:" + listName + " 已清空", 50);
            PlaylistScreen.rebuildPlaylistView();
         }
      }

   }
}

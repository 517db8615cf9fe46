/*
 * Removes the highlighted song from the open playlist. It rebuilds the song array without the
 * song, saves the list, drops the matching row from the view, saves all lists and refreshes the
 * screen. The song index is one less than the row index.
 */
package unnamed;

final class RemoveSongAction implements Action {
    public final void run() {
		SongList source = PlaylistScreen.currentPlaylist;
		int idx = PlaylistScreen.songsView.selectedIndex - 1;
		// Remove the selected song from the playlist's array
		Song[] srcArray = source.songs;
		int newLen = srcArray.length - 1;
		source.songs = new Song[newLen];
		// The songs before the removed index are copied first, then those after it are shifted
		// down by one.
		System.arraycopy(srcArray, 0, source.songs, 0, idx);
		if (idx < source.songs.length) {
		  System.arraycopy(srcArray, idx + 1, source.songs, idx, srcArray.length - idx - 1);
		}
		source.updated = true;
		source.save();
		if (PlaylistScreen.songsView.selectedIndex < PlaylistScreen.songsView.items.size()) {
		  PlaylistScreen.songsView.items.removeElementAt(PlaylistScreen.songsView.selectedIndex);
		  // If the last row was removed, the selection moves to the new last row.
		  if (PlaylistScreen.songsView.selectedIndex >= PlaylistScreen.songsView.items.size()) {
		    PlaylistScreen.songsView.selectedIndex = PlaylistScreen.songsView.items.size() - 1;
		  }
		}
		SongLists.saveAllLists();
		PlaylistScreen.rebuildPlaylistView();
		if (AppState.playerModule.currentSong != null && MusicPlayer.playlist == PlaylistScreen.currentPlaylist && PlaylistScreen.currentPlaylist.songs.length > 0) {
		  int removedIdx = idx;
		  Song removedSong = srcArray[removedIdx];
		  // When this list is playing and the removed song came before the playing one, playIndex
		  // moves down so it still points at the same song. For example, removing index 2 turns
		  // playIndex 5 into 4.
		  if (removedIdx < MusicPlayer.playIndex && !AppState.playerModule.currentSong.equals(removedSong) && PlaylistScreen.currentPlaylist.equals(MusicPlayer.playlist)) {
		    MusicPlayer.playIndex--;
		  }
		}
		Toast.show("歌曲已从列表中删除", 50);
	}
}

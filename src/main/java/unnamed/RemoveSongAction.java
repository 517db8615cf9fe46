package unnamed;

final class RemoveSongAction implements Action {
    public final void run() {
		SongList source = PlaylistCursor.currentPlaylist;
		int idx = PlaylistCursor.songsView.selectedIndex - 1;
		// Remove the selected song from the playlist's array
		Track[] srcArray = source.songs;
		int newLen = srcArray.length - 1;
		source.songs = new Track[newLen];
		System.arraycopy(srcArray, 0, source.songs, 0, idx);
		if (idx < source.songs.length) {
		  System.arraycopy(srcArray, idx + 1, source.songs, idx, srcArray.length - idx - 1);
		}
		source.updated = true;
		source.save();
		if (PlaylistCursor.songsView.selectedIndex < PlaylistCursor.songsView.items.size()) {
		  PlaylistCursor.songsView.items.removeElementAt(PlaylistCursor.songsView.selectedIndex);
		  if (PlaylistCursor.songsView.selectedIndex >= PlaylistCursor.songsView.items.size()) {
		    PlaylistCursor.songsView.selectedIndex = PlaylistCursor.songsView.items.size() - 1;
		  }
		}
		PlayerUtil.saveAllLists();
		PlaylistCursor.rebuildPlaylistView();
		if (AppContext.playerModule.currentSong != null && Player2.playlist == PlaylistCursor.currentPlaylist && PlaylistCursor.currentPlaylist.songs.length > 0) {
		  int removedIdx = PlaylistCursor.songsView.selectedIndex - 1;
		  Track removedTrk = PlaylistCursor.currentPlaylist.songs[removedIdx];
		  if (AppContext.playerModule.currentSong.equals(removedTrk) && PlaylistCursor.currentPlaylist.equals(Player2.playlist)) {
		    Player2.playIndex--;
		  }
		}
		MessageBox.show("歌曲已从列表中删除", 50);
	}
}

/*
 * Starts playback of the song selected in the playlist view. The current list becomes the player's
 * playlist, the track plays, and the player screen opens with the playlist screen as its parent.
 * The player's duration is then set from the song's duration text.
 */
package unnamed;

final class SongSelectThread extends Thread {
   @Override
   public final void run() {
      // The view's selected index is one past the song index, so row 1 is songs[0].
      Song song = PlaylistScreen.currentPlaylist.songs[PlaylistScreen.songsView.selectedIndex - 1];
      MusicPlayer.setPlaylist(PlaylistScreen.currentPlaylist);
      AppState.playerModule.playTrack(PlaylistScreen.songsView.selectedIndex - 1);
      AppState.playerModule.parentScreen = AppState.playlistScreen;
      AppState.playerModule.onShow();
      if (!song.duration.equals("")) {
         // value is either "minutes:seconds" or plain seconds
         if (song.duration.indexOf(58) > 0) {
            try {
               int minutes = Integer.parseInt(song.duration.substring(0, song.duration.indexOf(58)));
               int seconds = Integer.parseInt(song.duration.substring(song.duration.indexOf(58) + 1, song.duration.length()));
               // For example, "3:25" gives (3*60+25)*100 = 20500. A parse failure leaves the
               // duration unchanged.
               AppState.playerModule.duration = (minutes * 60 + seconds) * 100;
            } catch (Exception e) {
            }
         } else {
            try {
               AppState.playerModule.duration = Integer.parseInt(song.duration) * 100;
            } catch (Exception e) {
            }
         }
      }
   }
}

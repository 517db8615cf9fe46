package unnamed;

final class SongSelectThread extends Thread {
   @Override
   public final void run() {
      Song song = PlaylistScreen.currentPlaylist.songs[PlaylistScreen.songsView.selectedIndex - 1];
      MusicPlayer.setPlaylist(PlaylistScreen.currentPlaylist);
      AppState.playerModule.playTrack(PlaylistScreen.songsView.selectedIndex - 1);
      ((BaseCanvas)AppState.playerModule).parentScreen = AppState.playlistScreen;
      ((BaseCanvas)AppState.playerModule).onShow();
      if (!song.lyricsUrl.equals("")) {
         // value is either "minutes:seconds" or plain seconds
         if (song.lyricsUrl.indexOf(58) > 0) {
            try {
               int minutes = Integer.parseInt(song.lyricsUrl.substring(0, song.lyricsUrl.indexOf(58)));
               int seconds = Integer.parseInt(song.lyricsUrl.substring(song.lyricsUrl.indexOf(58) + 1, song.lyricsUrl.length()));
               AppState.playerModule.duration = (minutes * 60 + seconds) * 100;
            } catch (Exception e) {
            }
         } else {
            try {
               AppState.playerModule.duration = Integer.parseInt(song.lyricsUrl) * 100;
            } catch (Exception e) {
            }
         }
      }
   }
}

package unnamed;

// Auto lyrics and pictures switched on while a song is loaded: fetch its lyrics, then its cover.
final class AutoLyricsThread extends Thread {
   private final AutoLyricsToggleAction action;

   AutoLyricsThread(AutoLyricsToggleAction action) {
      this.action = action;
   }

   public final void run() {
      try {
         // The song is read when the thread runs, not when it is created. Any error is dropped.
         Song song = AutoLyricsToggleAction.getHost(this.action).currentSong;
         if (song != null) {
            // Lyrics are fetched before the cover.
            song.loadLyrics();
            song.loadCover();
         }
      } catch (Exception e) {
      }
   }
}

package unnamed;

// Auto lyrics and pictures switched on while a song is loaded: fetch its lyrics, then its cover.
final class StreamWorkerThread extends Thread {
   private final ModeToggleAction action;

   StreamWorkerThread(ModeToggleAction action) {
      this.action = action;
   }

   public final void run() {
      try {
         Song song = ModeToggleAction.getHost(this.action).currentSong;
         if (song != null) {
            song.loadLyrics();
            song.loadCover();
         }
      } catch (Exception e) {
      }
   }
}

package unnamed;

// Auto picture switched on while a song is loaded: fetch its cover now.
final class AutoPicThread extends Thread {
   private final AutoPicToggleAction action;

   AutoPicThread(AutoPicToggleAction action) {
      this.action = action;
   }

   public final void run() {
      try {
         Song song = AutoPicToggleAction.getHost(this.action).currentSong;
         if (song != null) {
            song.loadCover();
         }
      } catch (Exception e) {
      }
   }
}

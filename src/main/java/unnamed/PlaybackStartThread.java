package unnamed;

final class PlaybackStartThread extends Thread {
   private final PlayerLoadThread screen;

   PlaybackStartThread(PlayerLoadThread screen) {
      this.screen = screen;
   }

   @Override
   public final void run() {
      if (PlayerLoadThread.getPlayer(this.screen).currentSong.equals(PlayerLoadThread.getTarget(this.screen))) {
         PlayerLoadThread.getPlayer(this.screen).loading = false;
         PlayerLoadThread.getPlayer(this.screen).currentSong.loadLyrics();
         if (PlayerLoadThread.getPlayer(this.screen).currentSong.equals(PlayerLoadThread.getTarget(this.screen))) {
            PlayerLoadThread.getPlayer(this.screen).currentSong.loadCover();
         }
      }
   }
}

/*
 * Waits 500 ms, then polls once a second until the player's stream stops buffering. It then loads
 * lyrics, and 100 ms later the cover, for the target song. Each step is skipped if another song
 * has become current. Any exception ends the thread silently.
 */
package unnamed;

final class StreamedLyricsCoverThread extends Thread {

   StreamedLyricsCoverThread(MusicPlayer player, Song target) {
      this.player = player;
      this.target = target;
   }

   public final void run() {
      try {
         Thread.sleep(500L);

         // Wait until the streamer has finished
         while(this.player.stream.buffering) {
            Thread.sleep(1000L);
         }

         if(this.player.currentSong == this.target) {
            this.player.currentSong.loadLyrics();
         }

         Thread.sleep(100L);
         if(this.player.currentSong == this.target) {
            this.player.currentSong.loadCover();
         }
      } catch (Exception e) {
         ;
      }
   }

   private final Song target;
   private final MusicPlayer player;
}

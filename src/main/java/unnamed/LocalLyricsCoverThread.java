/*
 * Loads lyrics and then the cover for the player's current song, but only while that song still
 * equals the loader's target.
 */
package unnamed;

final class LocalLyricsCoverThread extends Thread {
   private final PlayerLoadThread loader;

   LocalLyricsCoverThread(PlayerLoadThread loader) {
      this.loader = loader;
   }

   @Override
   public final void run() {
      if (PlayerLoadThread.getPlayer(this.loader).currentSong.equals(PlayerLoadThread.getTarget(this.loader))) {
         PlayerLoadThread.getPlayer(this.loader).loading = false;
         PlayerLoadThread.getPlayer(this.loader).currentSong.loadLyrics();
         // Checked again because the player's current song may have changed while the lyrics were
         // loading.
         if (PlayerLoadThread.getPlayer(this.loader).currentSong.equals(PlayerLoadThread.getTarget(this.loader))) {
            PlayerLoadThread.getPlayer(this.loader).currentSong.loadCover();
         }
      }
   }
}

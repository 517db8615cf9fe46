/*
 * Toggles play and pause on the given player. For online playback with a working stream, it pauses
 * or resumes that stream. If the stream has failed, it unloads the song and loads it again:
 * streamed when the song is liked, otherwise through playSong. Offline playback pauses or starts
 * directly.
 */
package unnamed;

final class PlaybackStateAction implements Action {
   private final MusicPlayer player;

   PlaybackStateAction(MusicPlayer player) {
      this.player = player;
   }

   @Override
   public final void run() {
      if (this.player.online) {
         if (!this.player.stream.failed) {
            if (this.player.playing) {
               this.player.stream.pause();
            } else {
               this.player.stream.resume();
            }

            return;
         }

         this.player.unloadCurrent();
         if (this.player.currentSong.liked) {
            this.player.loadStreamed(this.player.currentSong);
         } else {
            this.player.playSong(this.player.currentSong);
         }
      } else if (this.player.playing) {
         this.player.pausePlayback();
      } else {
         this.player.startPlayback();
      }
   }
}

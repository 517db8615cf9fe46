package unnamed;

final class PlaybackStateAction implements Action {
   private final MusicPlayer player;

   PlaybackStateAction(MusicPlayer player) {
      this.player = player;
   }

   @Override
   public final void run() {
      if (this.player.online) {
         if (!this.player.streamer.failed) {
            if (this.player.playing) {
               this.player.streamer.pause();
            } else {
               this.player.streamer.resume();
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

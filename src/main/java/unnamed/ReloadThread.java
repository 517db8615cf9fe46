package unnamed;

final class ReloadThread extends Thread {
   private final OnlineListView playlist;
   ReloadThread(OnlineListView playlist){ this.playlist = playlist; }
   public final void run() {
      BaseCanvas.busy = true;
      this.playlist.nextPage();
      BaseCanvas.busy = false;
   }
}

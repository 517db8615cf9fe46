package unnamed;

final class ReloadListThread extends Thread {
   private final OnlineListView playlist;
   ReloadListThread(OnlineListView playlist){ this.playlist = playlist; }
   public final void run() {
      BaseCanvas.busy = true;
      this.playlist.nextPage();
      BaseCanvas.busy = false;
   }
}

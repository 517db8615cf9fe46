package unnamed;

final class ReloadListThread extends Thread {
   private final OnlineListView playlist;
   ReloadListThread(OnlineListView playlist){ this.playlist = playlist; }
   public final void run() {
      BaseScreen.busy = true;
      this.playlist.nextPage();
      BaseScreen.busy = false;
   }
}

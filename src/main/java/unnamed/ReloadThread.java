package unnamed;

final class ReloadThread extends Thread {
   private final OnlineListView playlist;
   ReloadThread(OnlineListView playlist){ this.playlist = playlist; }
   public final void run() {
      BaseScreen.busy = true;
      this.playlist.nextPage();
      BaseScreen.busy = false;
   }
}

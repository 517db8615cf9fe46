package unnamed;

final class ExportThread extends Thread {
   private final OnlineListView owner;
   ExportThread(OnlineListView owner){ this.owner = owner; }

   public final void run() {
      BaseCanvas.busy = true;
      this.owner.previousPage();
      BaseCanvas.busy = false;
   }
}

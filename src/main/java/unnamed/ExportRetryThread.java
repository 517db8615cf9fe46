package unnamed;

final class ExportRetryThread extends Thread {
   private final OnlineListView owner;
   ExportRetryThread(OnlineListView owner){ this.owner = owner; }

   public final void run() {
      BaseCanvas.busy = true;
      this.owner.previousPage();
      BaseCanvas.busy = false;
   }
}

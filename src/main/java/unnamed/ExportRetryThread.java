package unnamed;

final class ExportRetryThread extends Thread {
   private final OnlineListView owner;
   ExportRetryThread(OnlineListView owner){ this.owner = owner; }

   public final void run() {
      BaseScreen.busy = true;
      this.owner.previousPage();
      BaseScreen.busy = false;
   }
}

package unnamed;

final class LaunchListWorkerTask implements Action {

   LaunchListWorkerTask(OnlineListView view) {
      this.owner = view;
   }

   public final void run() {
      (new ListWorkerThread(this)).start();
   }

   static OnlineListView getOwner(LaunchListWorkerTask task) {
      return task.owner;
   }

   private final OnlineListView owner;
}

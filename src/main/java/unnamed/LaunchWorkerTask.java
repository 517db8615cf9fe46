package unnamed;

final class LaunchWorkerTask implements Action {

   LaunchWorkerTask(OnlineListView view) {
      this.owner = view;
   }

   public final void run() {
      (new WorkerThread(this)).start();
   }

   static OnlineListView getOwner(LaunchWorkerTask task) {
      return task.owner;
   }

   private final OnlineListView owner;
}

package unnamed;

// OnlineListView menu "上一页(3)": load the previous page behind the busy overlay.
final class ListWorkerThread extends Thread {
   private final LaunchListWorkerTask task;

   ListWorkerThread(LaunchListWorkerTask task) {
      this.task = task;
   }

   public final void run() {
      BaseCanvas.busy = true;
      LaunchListWorkerTask.getOwner(this.task).previousPage();
      BaseCanvas.busy = false;
   }
}

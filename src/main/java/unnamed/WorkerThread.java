package unnamed;

// OnlineListView menu "下一页(9)": load the next page behind the busy overlay.
final class WorkerThread extends Thread {
   private final LaunchWorkerTask task;

   WorkerThread(LaunchWorkerTask task) {
      this.task = task;
   }

   public final void run() {
      BaseCanvas.busy = true;
      LaunchWorkerTask.getOwner(this.task).nextPage();
      BaseCanvas.busy = false;
   }
}

package unnamed;

final class SyncTask implements Action {

   private final PlaylistScreen owner;


   SyncTask(PlaylistScreen owner) {
      this.owner = owner;
   }

   public final void run() {
      (new RefreshThread(this)).start();
   }

   static PlaylistScreen getOwner(SyncTask task) {
      return task.owner;
   }
}

package unnamed;

final class LoadTask implements Action {

   private final PlaylistScreen owner;


   LoadTask(PlaylistScreen owner) {
      this.owner = owner;
   }

   public final void run() {
      (new ReloadThread2(this)).start();
   }

   static PlaylistScreen getOwner(LoadTask task) {
      return task.owner;
   }
}

package unnamed;

final class LaunchHomepageTask implements Action {

   LaunchHomepageTask(OnlineListView view) {
      this.owner = view;
   }

   public final void run() {
      (new HomepageLoader(this)).start();
   }

   static OnlineListView getOwner(LaunchHomepageTask task) {
      return task.owner;
   }

   private final OnlineListView owner;
}

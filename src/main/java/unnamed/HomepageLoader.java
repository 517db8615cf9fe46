package unnamed;

final class HomepageLoader extends Thread {
   private final LaunchHomepageTask owner;

   HomepageLoader(LaunchHomepageTask owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      BaseCanvas.busy = true;
      ServerConfig.clearCache();
      if (LaunchHomepageTask.getOwner(this.owner).listId == null || LaunchHomepageTask.getOwner(this.owner).listId.equals("")) {
         LaunchHomepageTask.getOwner(this.owner).listId = "homepage";
      }

      if (LaunchHomepageTask.getOwner(this.owner).listId.equals("homepage")) {
         LaunchHomepageTask.getOwner(this.owner).loadList("homepage", 0, 20);
         LaunchHomepageTask.getOwner(this.owner).saveHomepage();
         LaunchHomepageTask.getOwner(this.owner).buildItems();
      } else {
         LaunchHomepageTask.getOwner(this.owner).loadList(LaunchHomepageTask.getOwner(this.owner).listId, LaunchHomepageTask.getOwner(this.owner).offset, LaunchHomepageTask.getOwner(this.owner).itemCount);
         LaunchHomepageTask.getOwner(this.owner).buildItems();
      }

      BaseCanvas.busy = false;
   }
}

package unnamed;

final class HomepageLoader extends Thread {
   private final LaunchBlTask owner;

   HomepageLoader(LaunchBlTask owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      BaseCanvas.loading = true;
      ServerConfig.clearCache();
      if (LaunchBlTask.getOwner(this.owner).pageName == null || LaunchBlTask.getOwner(this.owner).pageName.equals("")) {
         LaunchBlTask.getOwner(this.owner).pageName = "homepage";
      }

      if (LaunchBlTask.getOwner(this.owner).pageName.equals("homepage")) {
         LaunchBlTask.getOwner(this.owner).loadPage("homepage", 0, 20);
         LaunchBlTask.getOwner(this.owner).refresh();
         LaunchBlTask.getOwner(this.owner).showPage();
      } else {
         LaunchBlTask.getOwner(this.owner).loadPage(LaunchBlTask.getOwner(this.owner).pageName, LaunchBlTask.getOwner(this.owner).pageOffset, LaunchBlTask.getOwner(this.owner).pageSize);
         LaunchBlTask.getOwner(this.owner).showPage();
      }

      BaseCanvas.loading = false;
   }
}

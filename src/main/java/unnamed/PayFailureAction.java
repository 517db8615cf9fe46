package unnamed;

final class PayFailureAction implements Task {
   private final String name;
   private final String strategyId;
   private final String songId;
   private final OnlineListView owner;
   PayFailureAction(OnlineListView owner, String name, String strategyId, String songId){
      this.owner = owner;
      this.name = name;
      this.strategyId = strategyId;
      this.songId = songId;
   }

   public final void perform() {
      this.owner.player.dirty = false;
      AppState.downloadManager.enqueueTask(this.owner.player.page.title, "铃声-" + this.name, "", this.strategyId, this.songId, OnlineListView.pageState, "F", "R", -1);
   }
}

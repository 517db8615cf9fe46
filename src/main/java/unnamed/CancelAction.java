package unnamed;

final class CancelAction implements Action {

   CancelAction(OnlineListView view) {
      this.owner = view;
   }

   public final void run() {
      this.owner.topMenu.visible = false;
      this.owner.keyReleased(-5);
   }

   private final OnlineListView owner;
}

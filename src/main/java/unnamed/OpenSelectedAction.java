/*
 * Hides the owner's top menu, then replays a key -5 release on the view to act on the selection.
 */
package unnamed;

final class OpenSelectedAction implements Action {

   OpenSelectedAction(OnlineListView view) {
      this.owner = view;
   }

   public final void run() {
      this.owner.topMenu.visible = false;
      this.owner.keyReleased(-5);
   }

   private final OnlineListView owner;
}

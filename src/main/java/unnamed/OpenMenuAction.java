package unnamed;

final class OpenMenuAction implements Action {
   private final PlaylistScreen screen;
   OpenMenuAction(PlaylistScreen screen){ this.screen = screen; }
   public final void run() {
      (new ReloadSelectionThread(this)).start();
   }

   static PlaylistScreen screen(OpenMenuAction action) {
      return action.screen;
   }
}

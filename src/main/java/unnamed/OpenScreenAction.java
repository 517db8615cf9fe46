package unnamed;

final class OpenScreenAction implements Action {
   private final PlaylistScreen screen;
   OpenScreenAction(PlaylistScreen screen){
      this.screen = screen;
   }

   public final void run() {
      (new SessionStartThread(this)).start();
   }

   static PlaylistScreen screen(OpenScreenAction action) {
      return action.screen;
   }
}

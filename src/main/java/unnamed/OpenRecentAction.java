package unnamed;

final class OpenRecentAction implements Action {

   public final void run() {
      AppState.recentModule.returnTo = AppState.playerModule;
      AppState.recentModule.activate();
   }
}

package unnamed;

final class OpenRecentAction implements Action {

   public final void run() {
      AppState.recentModule.parentScreen = AppState.playerModule;
      AppState.recentModule.onShow();
   }
}

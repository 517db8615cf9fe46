package unnamed;

final class OpenRecentAction implements Action {

   public final void run() {
      AppState.aboutScreen.parentScreen = AppState.playerModule;
      AppState.aboutScreen.onShow();
   }
}

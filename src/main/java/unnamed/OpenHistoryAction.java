package unnamed;

final class OpenHistoryAction implements Action {

   public final void run() {
      AppState.userInfoScreen.onShow();
      AppState.userInfoScreen.parentScreen = AppState.playerModule;
   }
}

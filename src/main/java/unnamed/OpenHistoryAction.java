package unnamed;

final class OpenHistoryAction implements Action {

   public final void run() {
      AppState.historyModule.onShow();
      AppState.historyModule.parentScreen = AppState.playerModule;
   }
}

package unnamed;

final class OpenHistoryAction implements Action {

   public final void run() {
      AppState.historyModule.activate();
      AppState.historyModule.returnTo = AppState.playerModule;
   }
}

package unnamed;

final class OpenSearchAction implements Action {

   public final void run() {
      AppState.searchModule.returnTo = AppState.downloadModule;
      AppState.searchModule.activate();
   }
}

package unnamed;

final class OpenSearchAction implements Action {

   public final void run() {
      AppState.searchModule.parentScreen = AppState.downloadModule;
      AppState.searchModule.onShow();
   }
}

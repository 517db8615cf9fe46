package unnamed;

final class ReturnToMainAction implements Action {
   public final void run() {
      AppState.searchModule.parentScreen = AppState.lyricModule;
      AppState.searchModule.onShow();
   }
}

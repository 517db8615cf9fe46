package unnamed;

final class ReturnToMainTask implements Action {
   public final void run() {
      AppState.searchModule.parentScreen = AppState.lyricModule;
      AppState.searchModule.onShow();
   }
}

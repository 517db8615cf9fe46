package unnamed;

final class ReturnToMainAction implements Action {
   public final void run() {
      AppContext.searchModule.parentScreen = AppContext.lyricModule;
      AppContext.searchModule.onShow();
   }
}

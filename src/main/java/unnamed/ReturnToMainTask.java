package unnamed;

final class ReturnToMainTask implements Action {
   public final void run() {
      AppContext.searchModule.parentScreen = AppContext.lyricModule;
      AppContext.searchModule.onShow();
   }
}

package unnamed;

final class ResetMenuThread extends Thread {

   public final void run() {
      AppState.lyricModule.onShow();

      AppState.readTags = false;
      AppState.lyricModule.refresh(true);
   }
}

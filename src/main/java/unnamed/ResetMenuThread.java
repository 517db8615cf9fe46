package unnamed;

final class ResetMenuThread extends Thread {

   public final void run() {
      AppState.playlistScreen.onShow();

      AppState.readTags = false;
      AppState.playlistScreen.refresh(true);
   }
}

/*
 * Shows the playlist screen, turns off AppState.readTags, then refreshes it with true.
 */
package unnamed;

final class PlayerQuickScanThread extends Thread {

   public final void run() {
      AppState.playlistScreen.onShow();

      AppState.readTags = false;
      AppState.playlistScreen.refresh(true);
   }
}

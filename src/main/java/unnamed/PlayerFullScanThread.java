/*
 * Shows the playlist screen, then refreshes it with AppState.readTags set, on its own thread.
 */
package unnamed;

final class PlayerFullScanThread extends Thread
{
    public final void run()
    {
        AppState.playlistScreen.onShow();
        AppState.readTags = true;
        AppState.playlistScreen.refresh(false);
    }
}

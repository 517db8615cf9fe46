package unnamed;

final class ShowMenuThread extends Thread
{
    public final void run()
    {
        AppState.playlistScreen.onShow();
        AppState.readTags = true;
        AppState.playlistScreen.refresh(false);
    }
}

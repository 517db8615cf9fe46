package unnamed;

final class ShowMenuThread extends Thread
{
    public final void run()
    {
        AppState.lyricModule.onShow();
        AppState.readTags = true;
        AppState.lyricModule.refresh(false);
    }
}

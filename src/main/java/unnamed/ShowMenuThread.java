package unnamed;

final class ShowMenuThread extends Thread
{
    public final void run()
    {
        AppState.lyricModule.activate();
        AppState.loggedIn = true;
        AppState.lyricModule.setPendingReload(false);
    }
}

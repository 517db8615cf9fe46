package unnamed;

final class ScreenLoadThread extends Thread
{
  private final ReloadAction owner;

  ScreenLoadThread(ReloadAction action)
  {
    owner = action;
  }

  public final void run()
  {
    BaseCanvas.loading = true;
    ReloadAction.getOwner(owner).reload();
    BaseCanvas.loading = false;
  }
}

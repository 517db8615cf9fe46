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
    BaseCanvas.busy = true;
    ReloadAction.getOwner(owner).loadPrevPage();
    BaseCanvas.busy = false;
  }
}

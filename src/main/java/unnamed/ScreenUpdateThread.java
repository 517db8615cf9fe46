package unnamed;

final class ScreenUpdateThread extends Thread
{
  private final RetryAction owner;

  ScreenUpdateThread(RetryAction task)
  {
    owner = task;
  }

  public final void run()
  {
    BaseCanvas.busy = true;
    RetryAction.getOwner(owner).loadNextPage();
    BaseCanvas.busy = false;
  }
}

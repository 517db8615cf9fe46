package unnamed;

final class DataRefreshThread extends Thread
{
  private final ShowLoginTask owner;

  DataRefreshThread(ShowLoginTask task)
  {
    owner = task;
  }

  public final void run()
  {
    ShowLoginTask.getOwner(owner).reloadCurrent();
  }
}

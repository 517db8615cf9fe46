package unnamed;

final class DataRefreshThread extends Thread
{
  private final DownloadSongAction owner;

  DataRefreshThread(DownloadSongAction task)
  {
    owner = task;
  }

  public final void run()
  {
    DownloadSongAction.getOwner(owner).reloadCurrent();
  }
}

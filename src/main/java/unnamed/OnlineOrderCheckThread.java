/*
 * Worker thread that calls reloadCurrent on the object DownloadSongAction.getOwner returns for the
 * given task.
 */
package unnamed;

final class OnlineOrderCheckThread extends Thread
{
  private final DownloadSongAction owner;

  OnlineOrderCheckThread(DownloadSongAction task)
  {
    owner = task;
  }

  public final void run()
  {
    DownloadSongAction.getOwner(owner).reloadCurrent();
  }
}

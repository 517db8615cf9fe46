package unnamed;

final class ScreenUpdateThread extends Thread
{
  private final LaunchTask owner;

  ScreenUpdateThread(LaunchTask task)
  {
    owner = task;
  }

  public final void run()
  {
    BaseCanvas.loading = true;
    LaunchTask.getOwner(owner).launch();
    BaseCanvas.loading = false;
  }
}

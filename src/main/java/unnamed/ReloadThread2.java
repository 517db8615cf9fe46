package unnamed;

final class ReloadThread2 extends Thread
{

    private final LoadTask owner;

    ReloadThread2(LoadTask loadtask)
    {
        owner = loadtask;
    }

    public final void run()
    {
        AppState.readTags = true;
        LoadTask.getOwner(owner).refresh(false);
    }
}

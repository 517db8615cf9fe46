/*
 * Sets AppState.readTags to true first, then calls refresh(false) on the playlist screen reached
 * through the owning action.
 */
package unnamed;

final class FullScanThread extends Thread
{

    private final FullScanAction owner;

    FullScanThread(FullScanAction action)
    {
        owner = action;
    }

    public final void run()
    {
        AppState.readTags = true;
        FullScanAction.getOwner(owner).refresh(false);
    }
}

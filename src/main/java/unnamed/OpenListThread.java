/*
 * Loads an online list in the background while BaseCanvas.busy is set. The first run for a view
 * also loads and saves the homepage list. Later runs fetch only listKey, then either build items
 * or restore the previous list.
 */
package unnamed;

final class OpenListThread extends Thread
{
    private final OnlineListView host;
    private final String listKey;

    OpenListThread(OnlineListView view, String listKey)
    {
        host = view;
        this.listKey = listKey;
    }

    public final void run()
    {
        BaseCanvas.busy = true;
        // The flag is set before loading, so the homepage is fetched at most once per view, even
        // if that load fails.
        if(!host.homepageRefreshed)
        {
            host.homepageRefreshed = true;
            host.loadList("homepage", 0, 20);
            host.saveHomepage();
        }
        host.loadList(listKey, 0, 10);
        // A cancelled load still builds items when host.loaded reports data arrived.
        if(!BaseCanvas.cancelled)
            host.buildItems();
        else
        if(host.loaded)
        {
            host.buildItems();
        } else {
            // restore the previously shown list
            host.listId = host.previousListId;
            host.offset = host.previousOffset;
            host.itemCount = host.previousCount;
        }
        BaseCanvas.busy = false;
    }
}

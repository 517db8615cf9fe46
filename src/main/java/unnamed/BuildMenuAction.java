/*
 * Fills the search page's popupMenu with one entry for the play queue, then one entry per user
 * list, each holding an action built on this object. Those actions read the chosen song's fields
 * back through the static getters. The menu is then placed next to the selected result and reset.
 */
package unnamed;

import java.util.Vector;

// Search result popup "添加到列表": a second popup with the play queue and every user list
// (the search-page twin of ShowAddToListMenuAction).
final class BuildMenuAction implements Action {
    private final SearchPage owner;
    private final Vector items;
    private final String title;
    private final String artist;
    private final String songId;
    private final int duration;

    BuildMenuAction(SearchPage owner, Vector items, String title, String artist, String songId, int duration) {
        this.owner = owner;
        this.items = items;
        this.title = title;
        this.artist = artist;
        this.songId = songId;
        this.duration = duration;
    }

    public final void run() {
        // A new MenuList replaces the previous popup, so entries from an earlier opening never
        // pile up.
        this.owner.popupMenu = new MenuList();
        MenuItem queueItem = new MenuItem();
        queueItem.setText(SongLists.playQueue.listTitle);
        queueItem.setImage(Images.iplayImage);
        queueItem.setAction(new SearchAddToQueueAction(this));
        this.owner.popupMenu.addItem(queueItem);

        for (int i = 0; i < SongLists.userLists.length; ++i) {
            MenuItem listItem = new MenuItem();
            listItem.setText(SongLists.userLists[i].listTitle);
            listItem.setImage(Images.istarImage);
            // The action receives the list's index in SongLists.userLists, so it is tied to that
            // array's order.
            listItem.setAction(new SearchAddToListAction(this, i));
            this.owner.popupMenu.addItem(listItem);
        }

        // x is fixed at 60, and y starts 25 pixels above the selected result's y.
        this.owner.popupMenu.setPosition(60, this.owner.results.getSelectedY() - 25);
        this.owner.popupMenu.reset();
    }

    static SearchPage getOwner(BuildMenuAction action) {
        return action.owner;
    }

    static Vector getItems(BuildMenuAction action) {
        return action.items;
    }

    static String getTitle(BuildMenuAction action) {
        return action.title;
    }

    static String getArtist(BuildMenuAction action) {
        return action.artist;
    }

    static String getSongId(BuildMenuAction action) {
        return action.songId;
    }

    static int getDuration(BuildMenuAction action) {
        return action.duration;
    }
}

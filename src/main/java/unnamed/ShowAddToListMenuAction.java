/*
 * Builds a popup MenuList on the owning OnlineListView, with the play queue first and then each
 * user list. Each entry gets an action that holds this object and reads the stored song details
 * through the static getters. The popup is placed next to the selected row of the owner's menu.
 */
package unnamed;

import java.util.Vector;

final class ShowAddToListMenuAction implements Action {

   private final Vector items;
   private final String title;
   private final String artist;
   private final String songId;
   private final int duration;
   private final OnlineListView owner;


   ShowAddToListMenuAction(OnlineListView owner, Vector items, String title, String artist, String songId, int duration) {
      this.owner = owner;
      this.items = items;
      this.title = title;
      this.artist = artist;
      this.songId = songId;
      this.duration = duration;
   }

   public final void run() {
      this.owner.songMenu = new MenuList();
      MenuItem queueItem;
      (queueItem = new MenuItem()).setText(SongLists.playQueue.listTitle);
      queueItem.setImage(Images.iplayImage);
      queueItem.setAction(new OnlineAddToQueueAction(this));
      this.owner.songMenu.addItem(queueItem);

      for(int i = 0; i < SongLists.userLists.length; ++i) {
         int listIndex = i;
         MenuItem listItem;
         (listItem = new MenuItem()).setText(SongLists.userLists[i].listTitle);
         listItem.setImage(Images.istarImage);
         // The loop index tells OnlineAddToListAction which SongLists.userLists entry to add to.
         listItem.setAction(new OnlineAddToListAction(this, listIndex));
         this.owner.songMenu.addItem(listItem);
      }

      MenuList songMenu = this.owner.songMenu;
      // y of the selected row: heights of all rows up to it plus the list's offset
      int y = 0;
      for(int row = 0; row <= this.owner.menu.selectedIndex; ++row) {
         y += ((BaseItem)this.owner.menu.items.elementAt(row)).height;
      }

      // The sum includes the selected row's own height, so y is its bottom edge. For example, rows
      // of 30 and 40 pixels with selectedIndex 1 give y = 70, and the popup goes to 70 +
      // scrollOffset - 25.
      songMenu.setPosition(60, y + this.owner.menu.scrollOffset - 25);
      // Called after the menu is filled and positioned.
      this.owner.songMenu.reset();
   }

   static Vector getItems(ShowAddToListMenuAction task) {
      return task.items;
   }

   static String getTitle(ShowAddToListMenuAction task) {
      return task.title;
   }

   static String getArtist(ShowAddToListMenuAction task) {
      return task.artist;
   }

   static String getSongId(ShowAddToListMenuAction task) {
      return task.songId;
   }

   static int getDuration(ShowAddToListMenuAction task) {
      return task.duration;
   }
}

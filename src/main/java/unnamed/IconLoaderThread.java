/*
 * Fills in missing icons of the owner's menu items on a background thread. For each item with no
 * icon and a non-empty url, it reads the image from the FileStore cache or downloads and caches
 * it, then decodes it. It stops once owner.menu is no longer the menu it was started for, so a
 * replaced list is left alone. A failing item gets the default icon, its cached file is deleted,
 * the status text is set and the loop moves on.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class IconLoaderThread extends Thread {

   IconLoaderThread(OnlineListView view, ScrollList menu) {
      this.owner = view;
      this.targetMenu = menu;
   }

   public final void run() {
      try {
         HttpFetcher fetcher = new HttpFetcher();

         for(int i = 0; i < this.owner.menu.items.size(); ++i) {
            if(((BaseItem)this.owner.menu.items.elementAt(i)).icon == null && ((BaseItem)this.owner.menu.items.elementAt(i)).url.length() > 0) {
               // The cache key is the url's text after the last '/', so two urls ending in the
               // same file name share one cached file.
               String fileName = ((BaseItem)this.owner.menu.items.elementAt(i)).url.substring(((BaseItem)this.owner.menu.items.elementAt(i)).url.lastIndexOf('/') + 1, ((BaseItem)this.owner.menu.items.elementAt(i)).url.length());

               try {
                  // Use the cached icon if present, otherwise download and cache it
                  byte[] data;
                  if(FileStore.fileExists(fileName)) {
                     data = FileStore.readFile(fileName);
                  } else {
                     data = fetcher.request(((BaseItem)this.owner.menu.items.elementAt(i)).url, null, false);
                     FileStore.writeFile(fileName, data);
                  }

                  // Checked after the slow fetch, just before writing into an item, so an item of
                  // a newer list is never overwritten.
                  if(this.owner.menu != this.targetMenu) {
                     return;
                  }

                  ((BaseItem)this.owner.menu.items.elementAt(i)).icon = Image.createImage(data, 0, data.length);
               } catch (Exception e) {
                  OnlineListView.statusText = "\u83b7\u53d6\u5217\u8868\u5931\u8d25,\u8bf7\u5237\u65b0";
                  ((BaseItem)this.owner.menu.items.elementAt(i)).icon = Images.icon01Image;
                  FileStore.deleteFile(fileName);
               }
            }
         }
      } catch (Exception e) {
         OnlineListView.statusText = "\u83b7\u53d6\u5217\u8868\u5931\u8d25,\u8bf7\u5237\u65b0";
      }

   }

   private final ScrollList targetMenu;
   private final OnlineListView owner;
}

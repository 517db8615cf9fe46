package unnamed;

import java.util.Vector;

final class AddFavoriteAction implements Action {

   private final Vector items;
   private final String title;
   private final String artist;
   private final String url;
   private final int index;


   AddFavoriteAction(Vector items, String title, String artist, String url, int index) {
      this.items = items;
      this.title = title;
      this.artist = artist;
      this.url = url;
      this.index = index;
   }

   public final void run() {
      (new AddFavoriteThread(this)).start();
   }

   static Vector getItems(AddFavoriteAction task) {
      return task.items;
   }

   static String getTitle(AddFavoriteAction task) {
      return task.title;
   }

   static String getArtist(AddFavoriteAction task) {
      return task.artist;
   }

   static String getUrl(AddFavoriteAction task) {
      return task.url;
   }

   static int getIndex(AddFavoriteAction task) {
      return task.index;
   }
}

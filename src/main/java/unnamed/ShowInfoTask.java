package unnamed;

import java.util.Vector;

final class ShowInfoTask implements Action {

   private final Vector items;
   private final String title;
   private final String artist;
   private final String url;
   private final int index;


   ShowInfoTask(Vector items, String title, String artist, String url, int index) {
      this.items = items;
      this.title = title;
      this.artist = artist;
      this.url = url;
      this.index = index;
   }

   public final void run() {
      (new PlaylistLoadThread(this)).start();
   }

   static Vector getItems(ShowInfoTask task) {
      return task.items;
   }

   static String getTitle(ShowInfoTask task) {
      return task.title;
   }

   static String getArtist(ShowInfoTask task) {
      return task.artist;
   }

   static String getUrl(ShowInfoTask task) {
      return task.url;
   }

   static int getIndex(ShowInfoTask task) {
      return task.index;
   }
}

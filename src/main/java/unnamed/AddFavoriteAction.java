/*
 * Holds one song's title, artist, id and duration plus a target Vector. When run, it starts an
 * AddFavoriteThread that is given this object, and the static getters are how that thread reads
 * the fields back.
 */
package unnamed;

import java.util.Vector;

final class AddFavoriteAction implements Action {

   private final Vector items;
   private final String title;
   private final String artist;
   private final String songId;
   private final int duration;


   AddFavoriteAction(Vector items, String title, String artist, String songId, int duration) {
      this.items = items;
      this.title = title;
      this.artist = artist;
      this.songId = songId;
      this.duration = duration;
   }

   /**
    * Returns at once, and each call starts a new thread, so running the action twice starts two
    * threads.
    */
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

   static String getSongId(AddFavoriteAction task) {
      return task.songId;
   }

   static int getDuration(AddFavoriteAction task) {
      return task.duration;
   }
}

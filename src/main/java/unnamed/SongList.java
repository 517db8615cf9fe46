/*
 * Holds one named playlist as an array of Song references taken from the shared SongLists pool.
 * save writes the version, update flag, server id and each song's pool position to a keyed record
 * store; load rebuilds the array from those positions. parse reads songs from line-based text and
 * merges each into the pool. The store is the user's uid when a username is set and the default
 * store name otherwise.
 */
package unnamed;

import java.util.Vector;

public final class SongList {
   public String date = "";
   public String listTitle = "";
   public String listKey = "";
   public String serverId = "-1";
   public Song[] songs = new Song[0];
   public String version = "0";
   public boolean updated = true;

   /**
    * Only each song's pool position is stored; load maps positions back through SongLists.songs.
    */
   public final void save() {
      if (this.songs == null) return;
      else {
         XmlNode node;
         (node = new XmlNode()).setName("l");
         node.addNamedChild("ver", this.version);
         node.addNamedChild("updated", this.updated ? "1" : "0");
         node.addNamedChild("serverid", this.serverId);

         for(int index = 0; index < this.songs.length; ++index) {
            node.addNamedChild("i", "" + this.songs[index].position);
         }

         String storeName;
         if (AppState.username != null && !AppState.username.trim().equals("")) {
            storeName = AppState.uid;
         } else {
            storeName = AppState.storeName;
         }

         KeyedRecordStore store;
         (store = new KeyedRecordStore(storeName)).saveRecord("songlist_" + this.listKey, Codec.encode(node));
         store.close();
      }
   }

   /**
    * Starts from an empty array, so a missing key, empty record or undecodable data leaves an
    * empty list. A position at or beyond the pool size becomes a placeholder Song titled with
    * label 72.
    */
   public final void load() {
      this.songs = new Song[0];
      if (this.listKey != null && this.listKey.length() > 0) {
         String storeName;
         if (AppState.username != null && !AppState.username.trim().equals("")) {
            storeName = AppState.uid;
         } else {
            storeName = AppState.storeName;
         }

         KeyedRecordStore store;
         byte[] data = (store = new KeyedRecordStore(storeName)).readRecord("songlist_" + this.listKey);
         store.close();
         if (data != null && data.length != 0) {
            XmlNode node;
            if ((node = Codec.decode(data)) == null) {
               return;
            } else {
               this.version = node.getValueOrDefault("ver", "");
               this.updated = node.getValueOrDefault("updated", "").equals("1");
               this.serverId = node.getValueOrDefault("serverid", "");
               Vector entries = node.findChildren("i");
               this.songs = new Song[entries.size()];

               for(int index = 0; index < this.songs.length; ++index) {
                  if (Integer.parseInt(((XmlNode)entries.elementAt(index)).getValue()) < SongLists.songs.size()) {
                     this.songs[index] = (Song)SongLists.songs.elementAt(Integer.parseInt(((XmlNode)entries.elementAt(index)).getValue()));
                  } else {
                     this.songs[index] = new Song();
                     this.songs[index].title = StringTable.labels[72];
                  }
               }

            }
         }
      }
   }

   public final void parse(String text) {
      this.songs = new Song[0];
      int position = 0;
      int field = 0;
      Song song = null;

      // Each song is a block of ten lines; the line index selects the field.
      while(position < text.length() - 1) {
         int lineEnd;
         if ((lineEnd = text.indexOf("\n", position + 1)) < 0) {
            break;
         }

         // Each substring starts at the previous newline, which trim removes.
         String line = text.substring(position, lineEnd).trim();
         position = lineEnd;
         switch(field) {
         case 0:
            song = new Song();
            break;
         case 1:
            song.title = line;
            break;
         case 2:
            song.album = line;
            break;
         case 3:
            song.artist = line;
            break;
         case 6:
            song.filePath = line;
            break;
         case 8:
            song.songId = line;
            break;
         case 9:
            // The tenth line completes the song. The Song returned by the pool merge is appended
            // here without saving or a toast.
            song = SongLists.addSongMerged(song, false);
            this.insertSong(song, false, false);
         }

         if (field == 9) {
            field = 0;
         } else {
            ++field;
         }
      }

   }

   /**
    * Compares by reference, so an equal but distinct Song object is not found.
    */
   public final int indexOf(Song song) {
      for(int index = 0; index < this.songs.length; ++index) {
         if (song == this.songs[index]) {
            return index;
         }
      }

      return -1;
   }

   public final void addSong(Song song) {
      this.insertSong(song, true, true);
   }

   /**
    * A song already present by reference is not added again, and notify then shows the label 61
    * toast. Otherwise the array grows by one copy and updated is set. save writes every list
    * through SongLists.saveAllLists, and notify shows label 73.
    */
   public final void insertSong(Song song, boolean save, boolean notify) {
      if (this.indexOf(song) >= 0) {
         if (notify) {
            Toast.show(StringTable.labels[61], 50);
         }
      } else {
         Song[] previous = this.songs;
         this.songs = new Song[this.songs.length + 1];
         System.arraycopy(previous, 0, this.songs, 0, previous.length);
         this.songs[this.songs.length - 1] = song;
         this.updated = true;
         if (save) {
            SongLists.saveAllLists();
         }

         if (notify) {
            Toast.show(StringTable.labels[73], 50);
         }
      }
   }
}

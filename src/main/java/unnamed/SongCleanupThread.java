package unnamed;

// Rewrites the song library file after unused songs were pruned, off the UI thread.
final class SongCleanupThread extends Thread {

   public final void run() {
      SongLists.saveSongs();
   }
}

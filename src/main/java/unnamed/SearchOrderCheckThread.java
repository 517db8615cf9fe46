/*
 * Calls retryPlay on the action's owner from a worker thread, so the caller does not wait for it.
 */
package unnamed;

final class SearchOrderCheckThread extends Thread {
   private final SearchDownloadSongAction owner;

   SearchOrderCheckThread(SearchDownloadSongAction owner) {
      this.owner = owner;
   }

   public final void run() {
      SearchDownloadSongAction.getOwner(this.owner).retryPlay();
   }
}

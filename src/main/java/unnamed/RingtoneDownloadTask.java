/*
 * When performed, this task hides the owner's browser and queues a download in
 * AppState.downloadManager. It passes the browser page's title, the name with 铃声- in front, the
 * artist, the song id and OnlineListView.pageState.
 */
package unnamed;

final class RingtoneDownloadTask implements Task {
   private final String name;
   private final String artist;
   private final String songId;
   private final OnlineListView owner;
   RingtoneDownloadTask(OnlineListView owner, String name, String artist, String songId){
      this.owner = owner;
      this.name = name;
      this.artist = artist;
      this.songId = songId;
   }

   public final void perform() {
      this.owner.browser.visible = false;
      AppState.downloadManager.enqueueTask(this.owner.browser.page.title, "铃声-" + this.name, "", this.artist, this.songId, OnlineListView.pageState, "F", "R", -1);
   }
}

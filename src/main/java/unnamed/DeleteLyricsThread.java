/*
 * Asks the user to confirm, then deletes the current song's cached .lrc file, clears its loaded
 * lyrics and shows a short toast.
 */
package unnamed;

final class DeleteLyricsThread extends Thread {
   @Override
   public final void run() {
      ConfirmDialog.show("是否删除当前歌曲的歌词?", "删除", "取消");
      if (ConfirmDialog.isConfirmed()) {
         FileStore.deleteFile(AppState.playerModule.currentSong.songId.replace('/', '%').replace('\\', '%') + ".lrc");
         AppState.playerModule.currentSong.lyrics = null;
         Toast.show("歌词已删除", 50);
      }
   }
}

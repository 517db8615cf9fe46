/*
 * Runs on its own thread to ask the user to confirm deleting one finished download. On
 * confirmation it deletes that task's file, removes the task from the finished list and shows a
 * short notice.
 */
package unnamed;

final class DeleteDownloadedThread extends Thread {
   private final DeleteDownloadedAction callback;
   DeleteDownloadedThread(DeleteDownloadedAction callback){
      this.callback = callback;
   }

   public final void run() {
      ConfirmDialog.show("是否要删除已下载的文件?", "确认", "取消");
      if (ConfirmDialog.isConfirmed()) {
         // The manager and the index both come from the callback. The file path is read from the
         // finished entry before removeFinished drops that entry.
         DeleteDownloadedAction.getManager(this.callback).deleteFile(DeleteDownloadedAction.getManager(this.callback).finishedTasks[DeleteDownloadedAction.getIndex(this.callback)].filePath);
         DeleteDownloadedAction.getManager(this.callback).removeFinished(DeleteDownloadedAction.getIndex(this.callback));
         Toast.show("任务已删除", 50);
      }

   }
}

package unnamed;

final class DeleteDownloadedThread extends Thread {
   private final PurchaseCallbackA callback;
   DeleteDownloadedThread(PurchaseCallbackA callback){
      this.callback = callback;
   }

   public final void run() {
      ConfirmDialog.show("是否要删除已下载的文件?", "确认", "取消");
      if (ConfirmDialog.isConfirmed()) {
         PurchaseCallbackA.manager(this.callback).deleteFile(PurchaseCallbackA.manager(this.callback).finishedTasks[PurchaseCallbackA.index(this.callback)].filePath);
         PurchaseCallbackA.manager(this.callback).removeFinished(PurchaseCallbackA.index(this.callback));
         Toast.show("任务已删除", 50);
      }

   }
}

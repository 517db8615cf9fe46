package unnamed;

final class DeleteDownloadedThread extends Thread {
   private final PurchaseCallbackA callback;
   DeleteDownloadedThread(PurchaseCallbackA callback){
      this.callback = callback;
   }

   public final void run() {
      ConfirmDialog.show("是否要删除已下载的文件?", "确认", "取消");
      if (ConfirmDialog.isConfirmed()) {
         PurchaseCallbackA.getManager(this.callback).deleteFile(PurchaseCallbackA.getManager(this.callback).finishedTasks[PurchaseCallbackA.getIndex(this.callback)].filePath);
         PurchaseCallbackA.getManager(this.callback).removeFinished(PurchaseCallbackA.getIndex(this.callback));
         Toast.show("任务已删除", 50);
      }

   }
}

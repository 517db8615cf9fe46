package unnamed;

final class RedownloadThread extends Thread {
    private final PurchaseCallbackB manager;

    RedownloadThread(PurchaseCallbackB manager) {
        this.manager = manager;
    }

    public final void run() {
        ConfirmDialog.show("\u662f\u5426\u8981\u91cd\u65b0\u4e0b\u8f7d\u4efb\u52a1?", "\u786e\u8ba4", "\u53d6\u6d88");
        if (ConfirmDialog.isConfirmed()) {
			// Delete old file and re-queue
			PurchaseCallbackB.getManager(manager).deleteFile(PurchaseCallbackB.getManager(manager).finishedTasks[PurchaseCallbackB.getIndex(manager)].filePath);
			DownloadEntry d = PurchaseCallbackB.getManager(manager).finishedTasks[PurchaseCallbackB.getIndex(manager)];
			PurchaseCallbackB.getManager(manager).removeFinished(PurchaseCallbackB.getIndex(manager));
			PurchaseCallbackB.getManager(manager).addTaskChecked(d.url, d.title, d.artist, d.album, d.lyricsUrl, d.coverUrl, d.fileName, d.remark, d.priority, false);
			Toast.show("\u91cd\u65b0\u4e0b\u8f7d", 50);
		}
    }
}

/*
 * After confirmation, re-queues a finished download on its own thread. It deletes the entry's
 * file, removes the finished entry, adds a new task from the entry's saved fields, and shows a
 * toast.
 */
package unnamed;

final class RedownloadThread extends Thread {
    private final RedownloadAction manager;

    RedownloadThread(RedownloadAction manager) {
        this.manager = manager;
    }

    public final void run() {
        ConfirmDialog.show("\u662f\u5426\u8981\u91cd\u65b0\u4e0b\u8f7d\u4efb\u52a1?", "\u786e\u8ba4", "\u53d6\u6d88");
        if (ConfirmDialog.isConfirmed()) {
			// Delete old file and re-queue
			RedownloadAction.getManager(manager).deleteFile(RedownloadAction.getManager(manager).finishedTasks[RedownloadAction.getIndex(manager)].filePath);
			// The entry is captured before removeFinished, so its fields are still at hand for the
			// new task.
			DownloadEntry d = RedownloadAction.getManager(manager).finishedTasks[RedownloadAction.getIndex(manager)];
			RedownloadAction.getManager(manager).removeFinished(RedownloadAction.getIndex(manager));
			// The new task reuses every saved field of the old entry, including its priority.
			RedownloadAction.getManager(manager).addTaskChecked(d.url, d.title, d.artist, d.album, d.lyricsUrl, d.coverUrl, d.fileName, d.remark, d.priority, false);
			Toast.show("\u91cd\u65b0\u4e0b\u8f7d", 50);
		}
    }
}

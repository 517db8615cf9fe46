/*
 * Deletes the download task selected in the owner's list once the user confirms. It runs on its
 * own thread so that waiting on the confirm dialog does not block the caller. If the task is the
 * one downloading, it stops that download first. It deletes the task's ".tmp" partial file when
 * the task has a file name, then removes the task and shows a toast.
 */
package unnamed;

final class DeleteTaskThread extends Thread
{

    DeleteTaskThread(DownloadMenuAction action)
    {
        owner = action;
    }

    public final void run()
    {
        ConfirmDialog.show("\u662F\u5426\u8981\u5220\u9664\u4EFB\u52A1?", "\u786E\u8BA4", "\u53D6\u6D88");
        if(ConfirmDialog.isConfirmed())
        {
            // List row N maps to task index N - 1, so selecting row 3 targets tasks[2]. That
            // matches currentIndex only when it is the task now downloading.
            if(DownloadMenuAction.getOwner(owner).list.selectedIndex - 1 == DownloadMenuAction.getOwner(owner).currentIndex)
                DownloadMenuAction.getOwner(owner).downloading = false;
            if(DownloadMenuAction.getOwner(owner).tasks[DownloadMenuAction.getOwner(owner).list.selectedIndex - 1].fileName.trim().length() > 0)
            {
                int index = DownloadMenuAction.getOwner(owner).list.selectedIndex - 1;
                // Clamps the index used to build the ".tmp" file name to the last task. removeTask
                // below still receives the unclamped selectedIndex - 1.
                if(DownloadMenuAction.getOwner(owner).list.selectedIndex - 1 >= DownloadMenuAction.getOwner(owner).tasks.length)
                    index = DownloadMenuAction.getOwner(owner).tasks.length - 1;
                DownloadMenuAction.getOwner(owner).deleteFile((new StringBuffer()).append(DownloadMenuAction.getOwner(owner).tasks[index].fileName).append(".tmp").toString());
            }
            DownloadMenuAction.getOwner(owner).removeTask(DownloadMenuAction.getOwner(owner).list.selectedIndex - 1);
            Toast.show("\u5220\u9664\u4EFB\u52A1", 50);
        }
    }

    private final DownloadMenuAction owner;
}

package unnamed;

final class DeleteTaskThread extends Thread
{

    DeleteTaskThread(ShowDownloadsAction action)
    {
        owner = action;
    }

    public final void run()
    {
        ConfirmDialog.show("\u662F\u5426\u8981\u5220\u9664\u4EFB\u52A1?", "\u786E\u8BA4", "\u53D6\u6D88");
        if(ConfirmDialog.isConfirmed())
        {
            if(ShowDownloadsAction.getOwner(owner).list.selectedIndex - 1 == ShowDownloadsAction.getOwner(owner).currentIndex)
                ShowDownloadsAction.getOwner(owner).downloading = false;
            if(ShowDownloadsAction.getOwner(owner).tasks[ShowDownloadsAction.getOwner(owner).list.selectedIndex - 1].fileName.trim().length() > 0)
            {
                int i = ShowDownloadsAction.getOwner(owner).list.selectedIndex - 1;
                if(ShowDownloadsAction.getOwner(owner).list.selectedIndex - 1 >= ShowDownloadsAction.getOwner(owner).tasks.length)
                    i = ShowDownloadsAction.getOwner(owner).tasks.length - 1;
                ShowDownloadsAction.getOwner(owner).deleteFile((new StringBuffer()).append(ShowDownloadsAction.getOwner(owner).tasks[i].fileName).append(".tmp").toString());
            }
            ShowDownloadsAction.getOwner(owner).removeTask(ShowDownloadsAction.getOwner(owner).list.selectedIndex - 1);
            Toast.show("\u5220\u9664\u4EFB\u52A1", 50);
        }
    }

    private final ShowDownloadsAction owner;
}

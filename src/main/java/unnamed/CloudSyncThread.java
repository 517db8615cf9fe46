/*
 * Runs on its own thread to ask the user, through a confirm/cancel dialog, whether to sync the
 * playlists to the cloud. Only after a confirmation does it link the account screen back to the
 * playlist screen and build the sync request.
 */
package unnamed;

// CloudSyncThread — show confirm dialog, then start the list sync.
final class CloudSyncThread extends Thread {
    private final StartPlaylistSyncAction action;

    CloudSyncThread(StartPlaylistSyncAction action) {
        this.action = action;
    }

    /**
     * The two shorter strings are the dialog's confirm and cancel labels. The result is read right
     * after show returns, and nothing happens unless the user confirmed.
     */
    public final void run() {
        ConfirmDialog.show(
                "\u540c\u6b65\u5230\u4e91\u7aef\u53ef\u4ee5\u5408\u5e76\u4fdd\u5b58\"\u6211\u7684\u6700\u7231\"\u53ca\u81ea\u5b9a\u4e49\u5217\u8868\u4e2d\u7684\u6b4c\u66f2,"
                        + "\u4fdd\u5b58\u6210\u529f\u5373\u5c06\u6b4c\u66f2\u540c\u6b65\u66f4\u65b0\u5230\u670d\u52a1\u5668,"
                        + "\u672a\u8bc6\u522b\u7684\u672c\u5730\u6b4c\u66f2\u4e0d\u80fd\u88ab\u540c\u6b65."
                        + "\u5982\u679c\u8981\u8fd8\u539f\u4e0a\u6b21\u4fdd\u5b58\u7684\u5217\u8868,"
                        + "\u8bf7\u9009\u62e9\"\u4ece\u4e91\u7aef\u8fd8\u539f\".\u662f\u5426\u786e\u5b9a\u8981\u540c\u6b65\u5217\u8868?",
                "\u786e\u5b9a", "\u53d6\u6d88");
        if (ConfirmDialog.isConfirmed()) {
            // The account screen's parent is set before the request is built, so it points at the
            // playlist screen from then on.
            AppState.accountScreen.parentScreen = AppState.playlistScreen;
            PlaylistScreen.buildSyncRequest();
        }
    }
}

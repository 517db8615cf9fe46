/*
 * Asks for confirmation on its own thread. If the user accepts, it points the account screen's
 * parent at the playlist screen, resets the song lists to their defaults and builds a full sync
 * request from the playlist screen.
 */
package unnamed;

final class RestoreListThread extends Thread {
    private final StartRestoreListAction owner;

    RestoreListThread(StartRestoreListAction owner) {
        this.owner = owner;
    }

    public final void run() {
        ConfirmDialog.show("\u4ece\u4e91\u7aef\u8fd8\u539f\u5c06\u4ece\u4e91\u7aef\u670d\u52a1\u5668\u8fd8\u539f\u4e0a\u6b21\u4fdd\u5b58\u6210\u529f\u7684\"\u6211\u7684\u6700\u7231\"\u53ca\u81ea\u5b9a\u4e49\u5217\u8868\u4e2d\u7684\u6b4c\u66f2,\u8fd8\u539f\u540e\u7684\u5217\u8868\u5c06\u4f1a\u8986\u76d6\u6389\u73b0\u6709\u7684\"\u6211\u7684\u6700\u7231\"\u548c\u81ea\u5b9a\u4e49\u5217\u8868\u53ca\u5176\u4e2d\u7684\u6b4c\u66f2.\u662f\u5426\u786e\u5b9a\u8981\u8fd8\u539f\u5217\u8868?",
                "\u786e\u5b9a", "\u53d6\u6d88");
        // Declining returns before anything changes, so the current lists stay as they are.
        if (!ConfirmDialog.isConfirmed()) {
            return;
        }
        AppState.accountScreen.parentScreen = AppState.playlistScreen;
        // The lists are reset first, so the sync request is built after the local lists are back
        // to defaults.
        SongLists.resetDefaults();
        PlaylistScreen.buildFullSyncRequest();
    }
}

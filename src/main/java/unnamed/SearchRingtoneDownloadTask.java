/*
 * Hides the owner's browser and queues a download built from the browser page title, the given
 * name with a fixed prefix, an empty author, the singer and song id, the last playlist JSON, and
 * the codes "F" and "R" with quality -1.
 */
package unnamed;

final class SearchRingtoneDownloadTask implements Task {
    private final SearchPage owner;
    private final String name;
    private final String singer;
    private final String songId;

    SearchRingtoneDownloadTask(SearchPage screen, String name, String singer, String songId) {
        owner = screen;
        this.name = name;
        this.singer = singer;
        this.songId = songId;
    }

    public final void perform() {
        owner.browser.visible = false;
        DownloadManager manager = AppState.downloadManager;
        manager.enqueueTask(owner.browser.page.title, new StringBuffer().append("\u94c3\u58f0-").append(name).toString(), "", singer, songId, SearchPage.lastPlaylistJson, "F", "R", -1);
    }
}

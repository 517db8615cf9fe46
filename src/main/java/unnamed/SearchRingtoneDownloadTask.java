package unnamed;

final class SearchRingtoneDownloadTask implements Task {
    private final SearchPage owner;
    private final String category;
    private final String message;
    private final String detail;

    SearchRingtoneDownloadTask(SearchPage screen, String category, String message, String detail) {
        owner = screen;
        this.category = category;
        this.message = message;
        this.detail = detail;
    }

    public final void perform() {
        owner.browser.visible = false;
        DownloadManager searchMod = AppState.downloadManager;
        searchMod.enqueueTask(owner.browser.page.title, new StringBuffer().append("\u94c3\u58f0-").append(category).toString(), "", message, detail, SearchPage.lastPlaylistJson, "F", "R", -1);
    }
}

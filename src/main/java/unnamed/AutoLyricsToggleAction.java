package unnamed;

// Toggles auto-lyric-and-picture mode on/off; when turned on while a song is loaded,
// starts a worker thread.
final class AutoLyricsToggleAction implements Action {
    private final MusicPlayer host;

    AutoLyricsToggleAction(MusicPlayer host) {
        this.host = host;
    }

    public final void run() {
        // Lyrics and pictures switch together; autoPic always follows autoLrc.
        if (AppState.autoLrc) {
            AppState.autoLrc = false;
            AppState.autoPic = false;
        } else {
            AppState.autoLrc = true;
            AppState.autoPic = true;
            if (host.currentSong != null) {
                new AutoLyricsThread(this).start();
            }
        }
        // The new setting is saved on every toggle.
        AppState.saveConfig();
    }

    static MusicPlayer getHost(AutoLyricsToggleAction action) {
        return action.host;
    }
}

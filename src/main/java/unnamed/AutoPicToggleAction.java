package unnamed;

// Toggles the auto picture mode on/off; when turned on while the host MusicPlayer
// has a song loaded, starts a worker thread.
final class AutoPicToggleAction implements Action {
    private final MusicPlayer host;

    AutoPicToggleAction(MusicPlayer host) {
        this.host = host;
    }

    /**
     * The config is saved after either switch, so the mode persists across restarts both ways.
     */
    public final void run() {
        if (AppState.autoPic) {
            AppState.autoPic = false;
        } else {
            AppState.autoPic = true;
            if (host.currentSong != null) {
                new AutoPicThread(this).start();
            }
        }
        AppState.saveConfig();
    }

    /**
     * Lets AutoPicThread reach the private host.
     */
    static MusicPlayer getHost(AutoPicToggleAction action) {
        return action.host;
    }
}

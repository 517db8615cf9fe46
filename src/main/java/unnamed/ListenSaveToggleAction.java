package unnamed;

// Toggles stream-save mode on/off and shows a confirmation toast.
final class ListenSaveToggleAction implements Action {
    public final void run() {
        AppState.saveStream = !AppState.saveStream;
        // The flag is flipped before this check, so the toast describes the new state.
        if (AppState.saveStream) {
            Toast.show("\u8fb9\u542c\u8fb9\u5b58\u5df2\u5f00\u542f", 50);
        } else {
            Toast.show("\u8fb9\u542c\u8fb9\u5b58\u5df2\u5173\u95ed", 50);
        }
        AppState.saveConfig();
    }
}

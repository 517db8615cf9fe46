/*
 * Opens a lyrics search form prefilled with the current song's title and artist. It stores the
 * form on the owner LyricsScreen so LyricsSearchListener can read the fields later through
 * getOwner. When nothing is playing, it shows a toast instead.
 */
package unnamed;

import javax.microedition.lcdui.Display;

final class LyricsSearchAction implements Action {
    private final LyricsScreen owner;

    LyricsSearchAction(LyricsScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        if (AppState.playerModule.currentSong == null) {
            Toast.show("当前无播放歌曲", 50);
            return;
        }
        LyricsSearchListener listener = new LyricsSearchListener(this);
        owner.searchForm = new LyricsSearchForm(listener);
        owner.searchForm.songNameField.setString(AppState.playerModule.currentSong.title);
        owner.searchForm.singerField.setString(AppState.playerModule.currentSong.artist);
        Display.getDisplay(AppState.displayCanvas.midlet).setCurrent(owner.searchForm);
    }

    static LyricsScreen getOwner(LyricsSearchAction action) {
        return action.owner;
    }
}

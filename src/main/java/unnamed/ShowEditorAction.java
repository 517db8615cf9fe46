/*
 * Opens a text box, capped at 10 characters and filled with the selected user playlist's title,
 * for renaming that list. The listener receives this action and reaches the screen through
 * getOwner.
 */
package unnamed;

import javax.microedition.lcdui.Display;

final class ShowEditorAction implements Action {
    private final PlaylistScreen owner;

    ShowEditorAction(PlaylistScreen screen) {
        this.owner = screen;
    }

    public final void run() {
        ListNameCommandListener cmdListener = new ListNameCommandListener(this);
        owner.listNameForm = new TextInputForm(cmdListener);

        // Allow at most 10 characters in the name field
        owner.listNameForm.textBox.setMaxSize(10);

        // Pre-populate with the current name of the selected list
        int userIndex = PlaylistScreen.playlistsView.selectedIndex - 5;
        // User lists start at view row 5, so row 6 edits userLists[1]. A row below 5 gives a
        // negative index and throws.
        owner.listNameForm.textBox.setString(SongLists.userLists[userIndex].listTitle);

        Display.getDisplay(AppState.displayCanvas.midlet).setCurrent(owner.listNameForm.textBox);
    }

    static PlaylistScreen getOwner(ShowEditorAction action) {
        return action.owner;
    }
}

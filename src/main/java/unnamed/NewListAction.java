/*
 * Shows a text box limited to 10 characters for naming a new playlist. The form is kept on the
 * owner PlaylistScreen so PlaylistNameListener can read it through getOwner.
 */
package unnamed;

import javax.microedition.lcdui.Display;

final class NewListAction implements Action {
    private final PlaylistScreen owner;

    NewListAction(PlaylistScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        PlaylistNameListener listener = new PlaylistNameListener(this);
        owner.listNameForm = new TextInputForm(listener);
        owner.listNameForm.textBox.setMaxSize(10);
        Display.getDisplay(AppState.displayCanvas.midlet).setCurrent(owner.listNameForm.textBox);
    }

    static PlaylistScreen getOwner(NewListAction action) {
        return action.owner;
    }
}

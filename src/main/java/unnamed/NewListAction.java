package unnamed;

import javax.microedition.lcdui.Display;

final class NewListAction implements Action {
    private final PlaylistScreen owner;

    NewListAction(PlaylistScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        PlaylistNameListener nl = new PlaylistNameListener(this);
        owner.scanner = new TextInputForm(nl);
        owner.scanner.textBox.setMaxSize(10);
        Display.getDisplay(AppState.displayCanvas.midlet).setCurrent(owner.scanner.textBox);
    }

    static PlaylistScreen getOwner(NewListAction action) {
        return action.owner;
    }
}

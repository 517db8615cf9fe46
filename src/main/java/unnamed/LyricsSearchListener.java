/*
 * Handles the lyrics search form's commands: BACK and OK both return the display to the
 * full-screen main canvas. OK also starts a LyricsDownloadTask with the trimmed song and artist
 * names, read from the form on the search action's owner screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class LyricsSearchListener implements CommandListener {
    private final LyricsSearchAction owner;

    LyricsSearchListener(LyricsSearchAction owner) {
        this.owner = owner;
    }

    public final void commandAction(Command cmd, Displayable disp) {
        if (cmd.getCommandType() == Command.BACK) {
            Display.getDisplay(AppState.displayCanvas.midlet)
                    .setCurrent(AppState.displayCanvas);
            AppState.displayCanvas.setFullScreenMode(true);
            return;
        }
        if (cmd.getCommandType() == Command.OK) {
            // Fields are read before the screen switches back. An empty song name only shows a
            // toast, while an empty artist name is still passed on. Other command types leave the
            // form showing.
            String songName = LyricsSearchAction.getOwner(owner).searchForm.songNameField.getString().trim();
            String artistName = LyricsSearchAction.getOwner(owner).searchForm.singerField.getString().trim();
            Display.getDisplay(AppState.displayCanvas.midlet)
                    .setCurrent(AppState.displayCanvas);
            AppState.displayCanvas.setFullScreenMode(true);
            if (songName.length() > 0) {
                new LyricsDownloadTask(songName, artistName).start();
            } else {
                Toast.show("请输入歌曲名", 50);
            }
        }
    }
}

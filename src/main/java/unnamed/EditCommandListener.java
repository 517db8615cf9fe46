/*
 * Handles the song properties form's commands. Back returns to the full-screen main canvas. OK
 * reads the trimmed song, artist and album fields and switches back to the canvas. If a name was
 * given, it writes the three values into the selected song of the current playlist, saves the song
 * store and redraws the playlist.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class EditCommandListener implements CommandListener {
    private final EditFormOpener opener;

    EditCommandListener(EditFormOpener opener) {
        this.opener = opener;
    }

    public final void commandAction(Command cmd, Displayable d) {
        if (cmd.getCommandType() == Command.BACK) {
			Display.getDisplay(AppState.displayCanvas.midlet).setCurrent(AppState.displayCanvas);
			AppState.displayCanvas.setFullScreenMode(true);
			return;
		}
		// Commands that are neither BACK nor OK fall through and do nothing.
		if (cmd.getCommandType() == Command.OK) {
			String name = EditFormOpener.getOwner(opener).propertiesForm.songField.getString().trim();
			String artist = EditFormOpener.getOwner(opener).propertiesForm.artistField.getString().trim();
			String album = EditFormOpener.getOwner(opener).propertiesForm.albumField.getString().trim();
			// The canvas comes back before the name is checked, so an empty name still closes the
			// form and only shows a toast.
			Display.getDisplay(AppState.displayCanvas.midlet).setCurrent(AppState.displayCanvas);
			AppState.displayCanvas.setFullScreenMode(true);
			if (name.length() <= 0) {
				Toast.show("\u8bf7\u8f93\u5165\u6b4c\u66f2\u540d", 50);
				return;
			}
			// The songs view has one row before the songs, so row 1 edits songs[0].
			Song s = PlaylistScreen.currentPlaylist.songs[PlaylistScreen.songsView.selectedIndex - 1];
			s.title = name;
			s.artist = artist;
			s.album = album;
			SongLists.saveSongs();
			PlaylistScreen.showPlaylist(PlaylistScreen.currentPlaylist);
			return;
		}
    }
}

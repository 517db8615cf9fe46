/*
 * Opens a SongPropertiesForm prefilled with the selected song's title, artist and album and makes
 * it current. The form's listener gets this opener so it can reach the owning PlaylistScreen.
 */
package unnamed;

import javax.microedition.lcdui.Display;

final class EditFormOpener implements Action {

   private final PlaylistScreen owner;


   EditFormOpener(PlaylistScreen owner) {
      this.owner = owner;
   }

   public final void run() {
      EditCommandListener listener = new EditCommandListener(this);
      // selectedIndex is offset by one against songs: index 1 maps to songs[0].
      Song song = PlaylistScreen.currentPlaylist.songs[PlaylistScreen.songsView.selectedIndex - 1];
      this.owner.propertiesForm = new SongPropertiesForm(listener);
      this.owner.propertiesForm.songField.setString(song.title);
      this.owner.propertiesForm.artistField.setString(song.artist);
      this.owner.propertiesForm.albumField.setString(song.album);
      Display.getDisplay(AppState.displayCanvas.midlet).setCurrent(this.owner.propertiesForm);
   }

   static PlaylistScreen getOwner(EditFormOpener opener) {
      return opener.owner;
   }
}

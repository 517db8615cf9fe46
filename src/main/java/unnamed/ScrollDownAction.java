/*
 * Moves the playlist selection down ten rows and scrolls 250 pixels (ten 25-pixel rows), but only
 * when ten more rows exist.
 */
package unnamed;

final class ScrollDownAction implements Action {
   public final void run() {
      if (PlaylistScreen.songsView.selectedIndex + 10 < PlaylistScreen.songsView.items.size()) {
         PlaylistScreen.songsView.selectedIndex += 10;
         PlaylistScreen.songsView.scrollOffset -= 250;
         // The offset is clamped to 270 minus the list height in pixels, e.g. -230 for 20 rows.
         if (PlaylistScreen.songsView.scrollOffset < 270 - PlaylistScreen.songsView.items.size() * 25) {
            PlaylistScreen.songsView.scrollOffset = 270 - PlaylistScreen.songsView.items.size() * 25;
         }
      }

   }
}

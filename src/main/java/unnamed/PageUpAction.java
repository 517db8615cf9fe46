/*
 * Moves the selection up ten rows when at least ten are above it and scrolls 250 pixels up, never
 * past the top (offset 0).
 */
package unnamed;

final class PageUpAction implements Action {
    public final void run() {
        if (PlaylistScreen.songsView.selectedIndex >= 10) {
            PlaylistScreen.songsView.selectedIndex -= 10;
            PlaylistScreen.songsView.scrollOffset += 250;
            if (PlaylistScreen.songsView.scrollOffset > 0) {
                PlaylistScreen.songsView.scrollOffset = 0;
            }
        }
    }
}

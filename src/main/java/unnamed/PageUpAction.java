package unnamed;

final class PageUpAction implements Action {
    public final void run() {
        if (PlaylistCursor.songsView.selectedIndex >= 10) {
            PlaylistCursor.songsView.selectedIndex -= 10;
            PlaylistCursor.songsView.scrollOffset += 250;
            if (PlaylistCursor.songsView.scrollOffset > 0) {
                PlaylistCursor.songsView.scrollOffset = 0;
            }
        }
    }
}

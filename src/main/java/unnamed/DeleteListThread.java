/*
 * Asks for confirmation on a background thread, then deletes the user list selected in the
 * playlists view and removes its row from that view.
 */
package unnamed;

final class DeleteListThread extends Thread {
    public final void run(){
		// The view's first five rows come before the user lists, so row 5 maps to user list 0.
		int userIdx = PlaylistScreen.playlistsView.selectedIndex - 5;
		String delName = SongLists.userLists[userIdx].listTitle;
		ConfirmDialog.show("\u662f\u5426\u8981\u5220\u9664\u5217\u8868:" +
				delName, "\u786e\u8ba4","\u53d6\u6d88");
		if (ConfirmDialog.isConfirmed()) {
			SongLists.removeUserList(userIdx);
			Toast.show("\u5217\u8868:" + delName + " \u5df2\u5220\u9664", 50);
			// Remove item from listbox
			ScrollList listsView = PlaylistScreen.playlistsView;
			int selected = PlaylistScreen.playlistsView.selectedIndex;
			// After the row is removed, a selection past the end is clamped to the new last row,
			// or to -1 when the view is left empty.
			if (selected < listsView.items.size()) {
				listsView.items.removeElementAt(selected);
				if (listsView.selectedIndex >= listsView.items.size()) listsView.selectedIndex = listsView.items.size() - 1;
			}
		}
    }
}

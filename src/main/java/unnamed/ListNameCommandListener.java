/*
 * Handles the commands of the text box used to rename a user list. BACK returns to the full-screen
 * canvas without changing anything. OK trims the entered name and rejects it if it holds any
 * listed character, is empty, equals one of four reserved default list names, or is already the
 * title of any user list. A name that passes becomes the title of the user list at selectedIndex
 * minus 5, and the lists are saved and the view rebuilt.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class ListNameCommandListener implements CommandListener {
   /**
    * The owner is passed to ShowEditorAction.getOwner to reach the form that holds the text box.
    */
   private final ShowEditorAction owner;

   ListNameCommandListener(ShowEditorAction owner) {
      this.owner = owner;
   }

   public final void commandAction(Command command, Displayable displayable) {
      // BACK saves nothing; it only puts the canvas back on screen and restores full-screen mode.
      if(command.getCommandType() == Command.BACK) {
         Display.getDisplay(AppState.displayCanvas.midlet).setCurrent(AppState.displayCanvas);
         AppState.displayCanvas.setFullScreenMode(true);
      } else if(command.getCommandType() == Command.OK) {
         String listName = ShowEditorAction.getOwner(this.owner).listNameForm.textBox.getString().trim();
         boolean invalidChars = false;
         // Every test sets the same flag, so the order of the tests does not change the result.
         if(listName.indexOf("/") >= 0) {
            invalidChars = true;
         } else if(listName.indexOf("/") >= 0) {
            invalidChars = true;
         } else if(listName.indexOf("\\") >= 0) {
            invalidChars = true;
         } else if(listName.indexOf("*") >= 0) {
            invalidChars = true;
         } else if(listName.indexOf("?") >= 0) {
            invalidChars = true;
         } else if(listName.indexOf(":") >= 0) {
            invalidChars = true;
         } else if(listName.indexOf("<") >= 0) {
            invalidChars = true;
         } else if(listName.indexOf(">") >= 0) {
            invalidChars = true;
         } else if(listName.indexOf("|") >= 0) {
            invalidChars = true;
         } else if(listName.indexOf("&") >= 0) {
            invalidChars = true;
         } else if(listName.indexOf("?") >= 0) {
            invalidChars = true;
         }

         // On a bad character the display is not switched, so the text box stays current for
         // another try.
         if(invalidChars) {
            Toast.show("字符格式不正确,不能包括/\\*?:<>|&?", 50);
         } else {
            // User lists start at view index 5, so selectedIndex 6 renames userLists[1].
            int userListIndex = PlaylistScreen.playlistsView.selectedIndex - 5;
            if(listName.trim().equals("")) {
               Toast.show("列表名不能为空", 50);
            } else if(!listName.equals("我的最爱") && !listName.equals("播放队列") && !listName.equals("我的音乐库") && !listName.equals("我的下载")) {
               boolean exists = false;

               // The search covers every user list, including the one being renamed, so entering
               // its current name is reported as existing.
               for(int i = 0; i < SongLists.userLists.length; ++i) {
                  if(listName.trim().equals(SongLists.userLists[i].listTitle)) {
                     exists = true;
                     break;
                  }
               }

               if(exists) {
                  Toast.show("自定义列表已存在", 50);
               } else {
                  SongLists.userLists[userListIndex].listTitle = listName;
                  SongLists.saveAllLists();
                  PlaylistScreen.rebuildPlaylistView();
               }
            } else {
               Toast.show("不能使用默认列表名", 50);
            }

            // This is reached after the empty, reserved, duplicate and success branches alike, and
            // it always returns to the playlists view.
            PlaylistScreen.currentView = PlaylistScreen.playlistsView;
            Display.getDisplay(AppState.displayCanvas.midlet).setCurrent(AppState.displayCanvas);
            AppState.displayCanvas.setFullScreenMode(true);
         }
      }

   }
}

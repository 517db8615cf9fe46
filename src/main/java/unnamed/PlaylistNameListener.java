/*
 * Checks a new playlist name from the text box and, if it passes, adds the user list and rebuilds
 * the playlist view. BACK and every OK outcome except a forbidden character restore the
 * full-screen main canvas. A forbidden character keeps the text box up for editing, and other
 * command types do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class PlaylistNameListener implements CommandListener {
    private final NewListAction owner;

    PlaylistNameListener(NewListAction owner) {
        this.owner = owner;
    }

    public final void commandAction(Command cmd, Displayable disp) {
        if (cmd.getCommandType() != Command.BACK) {
            if (cmd.getCommandType() != Command.OK) {
                return;
            }
            String name = NewListAction.getOwner(owner).listNameForm.textBox.getString().trim();
            // Rejects a name containing any listed character, for example "rock/pop", before the
            // other checks.
            if (name.indexOf("/") >= 0 || name.indexOf("/") >= 0
                    || name.indexOf("\\") >= 0 || name.indexOf("*") >= 0
                    || name.indexOf("?") >= 0 || name.indexOf(":") >= 0
                    || name.indexOf("<") >= 0 || name.indexOf(">") >= 0
                    || name.indexOf("|") >= 0 || name.indexOf("&") >= 0
                    || name.indexOf("?") >= 0) {
                Toast.show("字符格式不正确,不能包括/\\*?:<>|&?", 50);
                return;
            }
            // Empty names are refused first, then the five built-in list titles such as the
            // favorites and play-queue lists. Then come exact, case-sensitive matches against
            // existing user list titles.
            if (name.trim().equals("")) {
                Toast.show("列表名不能为空", 50);
            } else if (!name.equals("我的最爱") && !name.equals("播放队列")
                    && !name.equals("我的音乐库") && !name.equals("我的下载")
                    && !name.equals("我的铃声")) {
                boolean exists = false;
                for (int i = 0; i < SongLists.userLists.length; i++) {
                    if (name.trim().equals(SongLists.userLists[i].listTitle)) {
                        exists = true;
                        break;
                    }
                }
                if (exists) {
                    Toast.show("自定义列表已存在", 50);
                } else {
                    SongLists.addUserList(name);
                    PlaylistScreen.rebuildPlaylistView();
                }
            } else {
                Toast.show("不能使用默认列表名", 50);
            }
        }
        Display.getDisplay(AppState.displayCanvas.midlet)
                .setCurrent(AppState.displayCanvas);
        AppState.displayCanvas.setFullScreenMode(true);
    }
}

package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class NicknameDialogListener implements CommandListener {
    private final EditSongAction owner;

    NicknameDialogListener(final EditSongAction owner) {
        this.owner = owner;
    }

    public final void commandAction(final Command cmd, final Displayable displayable) {
        if (cmd.getCommandType() == 2) {
            Display.getDisplay(AppContext.displayCanvas.midlet).setCurrent(AppContext.displayCanvas);
            ((Canvas)AppContext.displayCanvas).setFullScreenMode(true);
        } else if (cmd.getCommandType() == 4) {
            final String nickname = EditSongAction.getOuter(this.owner).form.nicknameField.getString();
            final String string = new StringBuffer().append("").append(EditSongAction.getOuter(this.owner).form.genderChoice.getSelectedIndex()).toString();
            final String formatDate = AppContext.formatDate(EditSongAction.getOuter(this.owner).form.birthdayField.getDate());
            final String signature = EditSongAction.getOuter(this.owner).form.signatureField.getString();
            Display.getDisplay(AppContext.displayCanvas.midlet).setCurrent(AppContext.displayCanvas);
            ((Canvas)AppContext.displayCanvas).setFullScreenMode(true);
            if (nickname.length() < 2) {
                MessageBox.show("昵称长度小于2个字符", 50);
                return;
            }
            new UserInfoUpdateThread(this, string, formatDate, nickname, signature).start();
        }
    }

    static EditSongAction getOwner(final NicknameDialogListener nicknameDialogListener) {
        return nicknameDialogListener.owner;
    }
}

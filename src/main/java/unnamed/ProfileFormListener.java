/*
 * Handles the commands of the profile editing form. BACK returns to the main canvas in full-screen
 * mode. OK reads nickname, gender, birthday and signature from the owning EditProfileAction's
 * form, with gender sent as its selected index in decimal (index 1 becomes "1"). It then returns
 * to the canvas and, if the nickname has at least two characters, passes the values to a new
 * UserInfoUpdateThread. getOwner gives other classes access to the owning action.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class ProfileFormListener implements CommandListener {
    private final EditProfileAction owner;

    ProfileFormListener(final EditProfileAction owner) {
        this.owner = owner;
    }

    public final void commandAction(final Command cmd, final Displayable displayable) {
        if (cmd.getCommandType() == Command.BACK) {
            Display.getDisplay(AppState.displayCanvas.midlet).setCurrent(AppState.displayCanvas);
            AppState.displayCanvas.setFullScreenMode(true);
        } else if (cmd.getCommandType() == Command.OK) {
            final String nickname = EditProfileAction.getOwner(this.owner).profileForm.nickname.getString();
            final String gender = new StringBuffer().append("").append(EditProfileAction.getOwner(this.owner).profileForm.gender.getSelectedIndex()).toString();
            final String birthday = AppState.formatDate(EditProfileAction.getOwner(this.owner).profileForm.birthday.getDate());
            final String signature = EditProfileAction.getOwner(this.owner).profileForm.signature.getString();
            Display.getDisplay(AppState.displayCanvas.midlet).setCurrent(AppState.displayCanvas);
            AppState.displayCanvas.setFullScreenMode(true);
            // The canvas is already showing, so a nickname that is too short only produces a toast
            // and nothing is sent.
            if (nickname.length() < 2) {
                Toast.show("昵称长度小于2个字符", 50);
                return;
            }
            new UserInfoUpdateThread(this, gender, birthday, nickname, signature).start();
        }
    }

    static EditProfileAction getOwner(final ProfileFormListener listener) {
        return listener.owner;
    }
}

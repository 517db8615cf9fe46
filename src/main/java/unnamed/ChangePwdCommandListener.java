/*
 * Handles the password form's commands. BACK returns to the full-screen canvas. OK reads the three
 * fields, returns to the canvas, and checks the new password before starting a ChangePasswordTask.
 * The checks run in order: the confirmation must match, the length must be at least 6, then the
 * 6–16 alphanumeric pattern must match. The first failure shows a toast and stops.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class ChangePwdCommandListener implements CommandListener {
    private final OpenPasswordFormAction action;

    ChangePwdCommandListener(OpenPasswordFormAction action) {
        this.action = action;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.BACK) {
            Display.getDisplay(AppState.displayCanvas.midlet).setCurrent(AppState.displayCanvas);
            AppState.displayCanvas.setFullScreenMode(true);
            return;
        }
        if (command.getCommandType() == Command.OK) {
            String oldPassword = OpenPasswordFormAction.getOwner(action).passwordForm.oldField.getString();
            String newPassword = OpenPasswordFormAction.getOwner(action).passwordForm.newField.getString();
            String confirmPassword = OpenPasswordFormAction.getOwner(action).passwordForm.confirmField.getString();
            Display.getDisplay(AppState.displayCanvas.midlet).setCurrent(AppState.displayCanvas);
            AppState.displayCanvas.setFullScreenMode(true);
            if (!newPassword.equals(confirmPassword)) {
                Toast.show("两次输入的密码不一致", 50);
                return;
            }
            // Example: "abc12" typed twice passes the match check but has 5 characters and stops
            // here. A 17-character password passes here and is left to the pattern check below.
            if (newPassword.length() < 6) {
                Toast.show("密码不能少于6位", 50);
                return;
            }
            if (!new RegexMatcher("[a-zA-Z0-9]{6,16}", (byte)0).matches(newPassword)) {
                Toast.show("密码只能为英文和数字", 50);
                return;
            }
            // The old password is not checked locally; the server's answer decides whether the
            // change succeeds.
            new ChangePasswordTask(oldPassword, newPassword).start();
        }
    }
}

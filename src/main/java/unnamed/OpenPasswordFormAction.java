/*
 * Builds a fresh password-change form on the owning UserInfoScreen, wires it to a listener that
 * refers back to this action, and makes the form the current display of the app's MIDlet.
 */
package unnamed;

import javax.microedition.lcdui.Display;

final class OpenPasswordFormAction implements Action {
    private final UserInfoScreen owner;

    OpenPasswordFormAction(UserInfoScreen screen) {
        owner = screen;
    }

    public final void run() {
        ChangePwdCommandListener listener = new ChangePwdCommandListener(this);
        owner.passwordForm = new PasswordChangeForm(listener);
        Display display = Display.getDisplay(AppState.displayCanvas.midlet);
        display.setCurrent(owner.passwordForm);
    }

	static UserInfoScreen getOwner(OpenPasswordFormAction a) {
		return a.owner;
	}
}

package unnamed;

import javax.microedition.lcdui.Display;

final class SettingsScreenAction implements Action {
    private final UserInfoScreen owner;

    SettingsScreenAction(UserInfoScreen screen) {
        owner = screen;
    }

    public final void run() {
        ChangePwdCommandListener listener = new ChangePwdCommandListener(this);
        owner.passwordForm = new PasswordChangeForm(listener);
        Display display = Display.getDisplay(AppState.displayCanvas.midlet);
        display.setCurrent(owner.passwordForm);
    }

	static UserInfoScreen getOwner(SettingsScreenAction a) {
		return a.owner;
	}
}

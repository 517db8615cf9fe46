/*
 * Opens the profile edit form prefilled from the owning UserInfoScreen. It builds the form with a
 * listener tied back to this action, copies the nickname, birthday, gender and signature into it,
 * then makes it the current display.
 */
package unnamed;

import java.util.Date;

import javax.microedition.lcdui.Display;

final class EditProfileAction implements Action {
    private final UserInfoScreen owner;

    EditProfileAction(UserInfoScreen screen) {
        owner = screen;
    }

    public final void run() {
        ProfileFormListener listener = new ProfileFormListener(this);
        owner.profileForm = new ProfileForm(listener);
        owner.profileForm.nickname.setString(owner.nickname.trim());
        Date date = new Date();
        // If the stored birthday cannot be parsed, a fixed default date string is parsed instead,
        // so the date field always receives a value.
        try {
            date.setTime(AppState.parseDateToMillis(owner.birthday));
        } catch (Exception e) {
            date.setTime(AppState.parseDateToMillis("1988-8-8"));
        }
        owner.profileForm.birthday.setDate(date);
        // gender holds a numeric index as a string, so a non-numeric value makes Integer.parseInt
        // throw here.
        owner.profileForm.gender.setSelectedIndex(Integer.parseInt(owner.gender), true);
        // The signature is cut to its first 80 characters before trimming; for example, a
        // 100-character signature keeps characters 0 to 79.
        if (owner.signature.length() > 80) {
            owner.profileForm.signature.setString(owner.signature.substring(0, 80).trim());
        } else {
            owner.profileForm.signature.setString(owner.signature.trim());
        }

        Display display = Display.getDisplay(AppState.displayCanvas.midlet);
        display.setCurrent(owner.profileForm);
    }

	static UserInfoScreen getOwner(EditProfileAction action) {
		return action.owner;
	}
}

/*
 * Fetches the user's profile on a background thread and stores it on the owner of the
 * RefreshProfileAction. It logs in first if needed and falls back to the account screen when login
 * fails. It then sends a "whois" request to the user server, checks that the srsh/sc status is OK,
 * copies profile fields from the "who" node, recomputes the zodiac, and saves the user info and
 * config. BaseCanvas.busy is set at the start and cleared before each return.
 */
package unnamed;

final class WhoisThread extends Thread {
    private final RefreshProfileAction owner;

    WhoisThread(RefreshProfileAction action) {
        owner = action;
    }

    public final void run() {
        BaseCanvas.busy = true;
        if (!AppState.loggedIn) {
            // When login fails, the cached server config is cleared, the default background is
            // reloaded and the account screen is shown with state 0.
            if (!AccountScreen.login(false)) {
                ServerConfig.clearCache();
                Images.backgroundImage = BaseCanvas.loadImage("/img/bg.png");
                AccountScreen accountScreen = AppState.accountScreen;
                accountScreen.onShow();
                accountScreen.state = 0;
                BaseCanvas.busy = false;
                return;
            }
            AppState.loggedIn = true;
        }

        XmlNode request = new XmlNode();
        request.setName("c");
        request.addNamedChild("k", "whois");

        ServerConfig.useUserServer();
        XmlNode response = ServerConfig.requestCached(request, false, null);
        if (response == null || response.findChild("srsh") == null) {
            Toast.show("\u83b7\u53d6\u6570\u636e\u5931\u8d25", 50);
            BaseCanvas.busy = false;
            return;
        }
        // The status is trimmed and upper-cased before the comparison, so " ok " counts as OK; the
        // toast shows the raw value.
        String status = response.findChild("srsh").findChild("sc").getValue().trim();
        status = status.toUpperCase();
        if (!status.equals("OK")) {
            Toast.show(response.findChild("srsh").findChild("sc").getValue(), 50);
            BaseCanvas.busy = false;
            return;
        }
        XmlNode who = response.findChild("who");
        // Fields missing from the reply keep their current values, except birthday (set to a fixed
        // default), phone number (set to empty) and region, which is taken from getValueOf with no
        // fallback.
        RefreshProfileAction.getOwner(owner).gender = who.getValueOrDefault("gen", RefreshProfileAction.getOwner(owner).gender);
        RefreshProfileAction.getOwner(owner).birthday = who.getValueOrDefault("bir", "1988-8-8");
        RefreshProfileAction.getOwner(owner).nickname = who.getValueOrDefault("nm", RefreshProfileAction.getOwner(owner).nickname);
        AppState.username = who.getValueOrDefault("user", AppState.username);
        AppState.phoneNumber = who.getValueOrDefault("mdn", "");
        RefreshProfileAction.getOwner(owner).region = who.getValueOf("dit");
        RefreshProfileAction.getOwner(owner).signature = who.getValueOrDefault("sig", RefreshProfileAction.getOwner(owner).signature);

        // A birthday that is present but blank also gets the default, so updateZodiacFromBirthday
        // always receives a non-empty string.
        if (RefreshProfileAction.getOwner(owner).birthday.trim().equals("")) {
            RefreshProfileAction.getOwner(owner).birthday = "1988-8-8";
        }

        RefreshProfileAction.getOwner(owner).updateZodiacFromBirthday(RefreshProfileAction.getOwner(owner).birthday);
        RefreshProfileAction.getOwner(owner).saveUserInfo();

		// Runs after AppState.username and phoneNumber were updated above, so anything derived
		// from them sees the new values before the config is saved.
		AppState.buildRequestParams();
		AppState.saveConfig();
        BaseCanvas.busy = false;
    }
}

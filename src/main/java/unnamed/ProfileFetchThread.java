/*
 * Loads the signed-in user's profile from the user server on a background thread, copies it into
 * the owning UserInfoScreen and AppState, then saves it. It holds BaseCanvas.busy for the run,
 * clearing it on each return path, and logs in first when no session exists, sending the user to
 * the account screen if that login fails.
 */
package unnamed;

// Background profile fetch thread
final class ProfileFetchThread extends Thread {
    private final UserInfoScreen owner;

    ProfileFetchThread(UserInfoScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        BaseCanvas.busy = true;
        if (!AppState.loggedIn) {
            if (!AccountScreen.login(false)) {
                ServerConfig.clearCache();
                AppState.accountScreen.parentScreen = AppState.playerModule;
                AppState.accountScreen.onShow();
                AppState.accountScreen.state = 0;
                BaseCanvas.busy = false;
                return;
            }
            AppState.loggedIn = true;
        }
        // needsRefresh makes the fetch happen once; it is cleared before the request, so a failed
        // request is not retried until something sets the flag again, as SwitchAccountAction does.
        if (!this.owner.needsRefresh) {
            BaseCanvas.busy = false;
            return;
        }

        this.owner.needsRefresh = false;
        XmlNode node;
        (node = new XmlNode()).setName("c");
        node.addNamedChild("k", "whois");
        ServerConfig.useUserServer();
        XmlNode response;
        // The reply must carry an srsh element whose sc value, trimmed and upper-cased, equals OK;
        // otherwise the sc text itself is shown as a toast.
        if ((response = ServerConfig.requestCached(node, false, null)) != null && response.findChild("srsh") != null) {
            if (!response.findChild("srsh").findChild("sc").getValue().trim().toUpperCase().equals("OK")) {
                Toast.show(response.findChild("srsh").findChild("sc").getValue(), 50);
                BaseCanvas.busy = false;
                return;
            }

            node = response.findChild("who");

            this.owner.gender = node.getValueOrDefault("gen", this.owner.gender);
            this.owner.birthday = node.getValueOrDefault("bir", "1988-8-8");
            // A blank birthday falls back to the same default so the zodiac update gets a date.
            if (this.owner.birthday.trim().equals("")) {
                this.owner.birthday = "1988-8-8";
            }

            this.owner.updateZodiacFromBirthday(this.owner.birthday);
            this.owner.nickname = node.getValueOrDefault("nm", this.owner.nickname);
            AppState.phoneNumber = node.getValueOrDefault("mdn", " ");
            AppState.email = node.getValueOrDefault("em", " ");
            AppState.username = node.getValueOrDefault("user", AppState.username);
            this.owner.region = node.getValueOrDefault("dit", this.owner.region);
            this.owner.signature = node.getValueOrDefault("sig", this.owner.signature);

            this.owner.saveUserInfo();
            BaseCanvas.busy = false;
        } else {
            Toast.show("\u83b7\u53d6\u6570\u636e\u5931\u8d25", 50);
            BaseCanvas.busy = false;
        }
    }
}

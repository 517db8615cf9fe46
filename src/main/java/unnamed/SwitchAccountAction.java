/*
 * Prepares a fresh login from the user info screen: stops any playback, makes that screen the
 * account screen's parent, and blanks the profile so it is fetched again.
 */
package unnamed;

// UserInfoScreen "切换帐号": resets the user profile fields and shows the login screen
final class SwitchAccountAction implements Action {
    private final UserInfoScreen owner;

    SwitchAccountAction(UserInfoScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        AppState.accountScreen.parentScreen = AppState.userInfoScreen;
        if (AppState.playerModule.playing) { // stop player if playing
            AppState.playerModule.unloadCurrent();
            AppState.playerModule.closeLocalPlayer();
        }

        // Setting needsRefresh makes ProfileFetchThread request the profile again on its next run.
        this.owner.needsRefresh = true;
        this.owner.gender = "0";
        this.owner.birthday = "1988-8-8";
        this.owner.nickname = "";
        this.owner.phone = "";
        this.owner.region = "";
        this.owner.zodiacIndex = "0";
        this.owner.signature = "";
        AppState.phoneNumber = "";
        AccountScreen.loginName = AppState.username;
        AccountScreen.loginPassword = AppState.password;
        AppState.accountScreen.state = 0;
        ServerConfig.clearCache();
        AppState.accountScreen.onShow();
        // state is forced to 0 again after onShow, overriding any value onShow set.
        AppState.accountScreen.state = 0;
    }
}

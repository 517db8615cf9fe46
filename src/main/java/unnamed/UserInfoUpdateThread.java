/*
 * Sends edited profile fields to the server in the background, logging in first if needed. On
 * success it copies them into the EditProfileAction reached through the ProfileFormListener owner
 * and saves them there. BaseCanvas.busy is set for the whole run and cleared in finally, even when
 * login fails and the thread returns early.
 */
package unnamed;

final class UserInfoUpdateThread extends Thread {
    private final String gender;
    private final String birthday;
    private final String nickname;
    private final String signature;
    private final ProfileFormListener owner;

    UserInfoUpdateThread(ProfileFormListener owner, String gender,
                         String birthday, String nickname, String signature) {
        this.owner = owner;
        this.gender = gender;
        this.birthday = birthday;
        this.nickname = nickname;
        this.signature = signature;
    }

    public final void run() {
        try {
            BaseCanvas.busy = true;
            // A failed login returns without a toast; loggedIn is set only after login succeeds.
            if (!AppState.loggedIn) {
                if (!AccountScreen.login(false)) {
                    return;
                }
                AppState.loggedIn = true;
            }
            // The iam request nests gender, birthday, nickname and signature under a who node.
            XmlNode req = new XmlNode();
            req.setName("c");
            req.addNamedChild("k", "iam");
            XmlNode who = new XmlNode();
            who.setName("who");
            who.addNamedChild("gen", gender);
            who.addNamedChild("bir", birthday);
            who.addNamedChild("nm", nickname);
            who.addNamedChild("sig", signature);
            req.addChild(who);
            XmlNode resp = ServerConfig.request(req);
            // A null response, or one without srsh, shows the generic failure text; otherwise the
            // server's sc text is shown. An srsh without sc throws and also ends in the generic
            // toast.
            if (resp == null || resp.findChild("srsh") == null
                    || !resp.findChild("srsh").findChild("sc").getValue().trim()
                            .toUpperCase().equals("OK")) {
                Toast.show(resp == null || resp.findChild("srsh") == null ? "修改失败" : resp.findChild("srsh").findChild("sc").getValue().trim(), 50);
            } else {
                // Local profile values change only after the server reports OK, so a rejected edit
                // leaves them as they were.
                EditProfileAction.getOwner(ProfileFormListener.getOwner(owner)).nickname = nickname;
                EditProfileAction.getOwner(ProfileFormListener.getOwner(owner)).gender = gender;
                EditProfileAction.getOwner(ProfileFormListener.getOwner(owner)).birthday = birthday;
                EditProfileAction.getOwner(ProfileFormListener.getOwner(owner)).signature = signature;
                // The zodiac is recomputed only for a non-empty birthday.
                if (!EditProfileAction.getOwner(ProfileFormListener.getOwner(owner)).birthday.equals("")) {
                    EditProfileAction.getOwner(ProfileFormListener.getOwner(owner))
                            .updateZodiacFromBirthday(EditProfileAction.getOwner(ProfileFormListener.getOwner(owner)).birthday);
                }
                EditProfileAction.getOwner(ProfileFormListener.getOwner(owner)).saveUserInfo();
                Toast.show("修改成功", 50);
            }
        } catch (Exception e) {
            Toast.show("修改失败", 50);
        } finally {
            BaseCanvas.busy = false;
        }
    }
}

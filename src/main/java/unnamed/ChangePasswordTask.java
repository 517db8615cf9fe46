/*
 * Changes the account password on a background thread. It takes a digest of the old password as a
 * cipher key, encrypts "newpwd=" plus the new password into a request node, and sends it to the
 * user server. On an OK status it stores the new password and any returned sid, then rebuilds the
 * request parameters and saves the config. BaseCanvas.busy stays true for the whole run.
 */
package unnamed;

final class ChangePasswordTask extends Thread {
    private final String oldPassword;
    private final String newPassword;

    ChangePasswordTask(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    public final void run() {
        try {
            BaseCanvas.busy = true;
            // The key is the first 8 characters of the old password's digest string. A digest
            // shorter than 8 makes substring throw, which ends in the failure toast.
            String key = Digests.digest(this.oldPassword).substring(0, 8);
            PasswordCipher cipher;
            (cipher = new PasswordCipher()).setKey(key);
            String encrypted = cipher.encrypt(new StringBuffer().append("newpwd=").append(this.newPassword).toString());
            XmlNode request;
            (request = new XmlNode()).setName("c");
            request.addNamedChild("k", "changepasswd");
            request.addNamedChild("imei", AppState.imei);
            request.addNamedChild("imsi", AppState.imsi);
            request.addNamedChild("cpc", encrypted);
            ServerConfig.useUserServer();
            XmlNode response;
            String result;
            // Success means the uppercased status text contains OK anywhere. Any other status text
            // is shown to the user as it came back.
            if ((result = (response = ServerConfig.requestCached(request, false, null)).findChild("srsh").getValueOrDefault("sc", "")).toUpperCase().indexOf("OK") >= 0) {
                Toast.show("修改成功", 50);
                AppState.password = this.newPassword;
                String sid;
                // The sid is replaced only when the response carries one; otherwise the previous
                // sid is kept.
                if ((sid = response.findChild("sid").getValue()) != null) {
                    AppState.sid = sid;
                }
                AppState.buildRequestParams();
                AppState.saveConfig();
            } else {
                Toast.show(result, 50);
            }
        } catch (Exception e) {
            Toast.show("修改失败", 50);
            return;
        } finally {
            // Cleared in finally, so busy drops after success, a rejected status and an exception
            // alike.
            BaseCanvas.busy = false;
        }
    }
}

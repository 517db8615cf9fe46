package unnamed;

final class ChangePasswordTask extends Thread {
    private final String account;
    private final String newPassword;

    ChangePasswordTask(String account, String newPassword) {
        this.account = account;
        this.newPassword = newPassword;
    }

    public final void run() {
        try {
            BaseScreen.loading = true;
            String key = StringCodec.encode(this.account).substring(0, 8);
            PasswordCipher cipher;
            (cipher = new PasswordCipher()).setKey(key);
            String encrypted = cipher.encrypt(new StringBuffer().append("newpwd=").append(this.newPassword).toString());
            XmlNode request;
            (request = new XmlNode()).setName("c");
            request.addNamedChild("k", "changepasswd");
            request.addNamedChild("imei", AppContext.imei);
            request.addNamedChild("imsi", AppContext.imsi);
            request.addNamedChild("cpc", encrypted);
            ServerConfig.useUserServer();
            XmlNode response;
            String result;
            if ((result = (response = ServerConfig.requestCached(request, false, null)).findChild("srsh").getValueOrDefault("sc", "")).toUpperCase().indexOf("OK") >= 0) {
                MessageBox.show("修改成功", 50);
                AppContext.password = this.newPassword;
                String sid;
                if ((sid = response.findChild("sid").getValue()) != null) {
                    AppContext.sid = sid;
                }
                AppContext.buildRequestParams();
                AppContext.saveConfig();
            } else {
                MessageBox.show(result, 50);
            }
        } catch (Exception e) {
            MessageBox.show("修改失败", 50);
            return;
        } finally {
            BaseScreen.loading = false;
        }
    }
}

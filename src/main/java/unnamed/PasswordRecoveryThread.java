/*
 * Runs password recovery in the background. A first resetpasswd request identifies the device by
 * IMSI and IMEI; if the server lists accounts bound to it, the user picks one and the request is
 * rebuilt with that uid. That request is then sent, and on success the user is asked to confirm
 * sending a recovery SMS built from uid, IMEI, a short digest code and the channel code.
 * BaseCanvas.busy drives the busy indicator and is cleared on every exit, including the finally
 * block.
 */
package unnamed;

import java.util.Vector;

final class PasswordRecoveryThread extends Thread {
    private final PasswordRecoveryAction owner;

    PasswordRecoveryThread(PasswordRecoveryAction owner) {
        this.owner = owner;
    }

    public final void run() {
        PasswordRecoveryAction.getOwner(owner).state = 0;
        BaseCanvas.busy = true;
        BaseCanvas.progress = 0;
        try {
            XmlNode req = new XmlNode();
            req.setName("c");
            req.addNamedChild("k", "resetpasswd");
            req.addNamedChild("tp", "s");
            // Identifiers are added only when present and non-empty, so the request may carry
            // neither.
            if (AppState.imsi != null && AppState.imsi.length() > 0) {
                req.addNamedChild("imsi", AppState.imsi);
            }
            if (AppState.imei != null && AppState.imei.length() > 0) {
                req.addNamedChild("imei", AppState.imei);
            }
            ServerConfig.useUserServer();
            XmlNode resp = ServerConfig.request(req);
            BaseCanvas.progress = 90;
            if (resp == null) {
                BaseCanvas.busy = false;
                Toast.show("找回失败请重试", 50);
                return;
            }
            // A missing srsh or sc node throws and reaches the outer catch, which shows the
            // generic retry toast. A non-OK status is shown as the server sent it.
            String status = resp.findChild("srsh").findChild("sc").getValue();
            if (!status.trim().toUpperCase().equals("OK")) {
                BaseCanvas.busy = false;
                Toast.show(status, 50);
                return;
            }
            Vector boundAccounts = null;
            try {
                // A missing account list is not an error: the exception is ignored and the
                // original request is sent again below.
                boundAccounts = resp.findChild("rfus").findChildren("refu");
            } catch (Exception ignored) {
            }
            if (boundAccounts != null) {
                String[] usernames = new String[boundAccounts.size()];
                String[] uids = new String[boundAccounts.size()];
                for (int j = 0; j < boundAccounts.size(); j++) {
                    // Missing um or uid values become empty strings, so both arrays stay aligned
                    // by index with the dialog choices.
                    usernames[j] = ((XmlNode) boundAccounts.elementAt(j)).getValueOrDefault("um", "");
                    uids[j] = ((XmlNode) boundAccounts.elementAt(j)).getValueOrDefault("uid", "");
                }
                BaseCanvas.busy = false;
                ChoiceDialog.show(usernames, "确认", "取消", "绑定到手机上的帐号");
                if (ChoiceDialog.waitForResult()) {
                    // The chosen account becomes both the app username and the account screen's
                    // login name; its uid goes into the rebuilt request's who field.
                    AppState.username = AccountScreen.loginName = usernames[ChoiceDialog.getSelectedIndex()];
                    AppState.uid = uids[ChoiceDialog.getSelectedIndex()];
                    req = new XmlNode();
                    req.setName("c");
                    req.addNamedChild("k", "resetpasswd");
                    req.addNamedChild("tp", "s");
                    req.addNamedChild("who", AppState.uid);
                    if (AppState.imsi != null && AppState.imsi.length() > 0) {
                        req.addNamedChild("imsi", AppState.imsi);
                    }
                    if (AppState.imei != null && AppState.imei.length() > 0) {
                        req.addNamedChild("imei", AppState.imei);
                    }
                } else {
                    BaseCanvas.busy = false;
                    return;
                }
            }
            // Busy is set again because it was cleared before the choice dialog. A null second
            // response throws and ends in the generic failure toast.
            BaseCanvas.busy = true;
            ServerConfig.useUserServer();
            XmlNode resp2 = ServerConfig.request(req);
            status = resp2.findChild("srsh").findChild("sc").getValue();
            if (!status.trim().toUpperCase().equals("OK")) {
                BaseCanvas.busy = false;
                Toast.show(status, 50);
                return;
            }
            // An ssf of 0 ends recovery silently; a missing ssf defaults to 1 and goes on to the
            // SMS step.
            if (resp2.getValueOrDefault("ssf", "1").trim().equals("0")) {
                BaseCanvas.busy = false;
                return;
            }
            String message = "";
            // message is still empty here, so the digest input is uid&imei plus a fixed suffix.
            // Characters 8 to 15 of the result form the 8-character code.
            String code = Digests.digest(new StringBuffer().append(message)
                    .append(AppState.uid).append("&").append(AppState.imei)
                    .append("&SECRET_SALT").toString()).substring(8, 16);
            message = new StringBuffer().append("DM,r,").append(AppState.uid)
                    .append(",").append(AppState.imei).append(",").append(code)
                    .append(",").append(AppState.channelCode).append(",")
                    .append("DM3.2.0.00_J2ME_000X000").toString();
            ConfirmDialog.show("找回密码需要发送一条普通短信，短信费用由运营商收取，同时绑定手机号，是否找回密码？", "确认", "取消");
            if (ConfirmDialog.isConfirmed()) {
                // CMCC subscribers send to sendNumber and every other operator to replyNumber;
                // nothing is sent if the user declines.
                if (AppState.operator.equals("CMCC")) {
                    if (HttpFetcher.sendSms(AppState.sendNumber, message)) {
                        Toast.show("找回密码短信发送成功", 50);
                    } else {
                        Toast.show("找回密码发送失败", 50);
                    }
                } else if (HttpFetcher.sendSms(AppState.replyNumber, message)) {
                    Toast.show("找回密码发送成功", 50);
                } else {
                    Toast.show("找回密码发送失败", 50);
                }
            }
        } catch (Exception e) {
            Toast.show("找回失败请重试", 50);
        } finally {
            BaseCanvas.busy = false;
        }
    }
}

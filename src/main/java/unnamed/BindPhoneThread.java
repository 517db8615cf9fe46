/*
 * Builds a bind message from the uid, the IMEI, an 8-character slice of a digest, the channel code
 * and the version. It sends the message only after the user confirms, and reports success or
 * failure in a toast.
 */
package unnamed;

// UserInfoScreen "绑定手机": bind the handset's number to the account with one SMS,
// sent the way PasswordRecoveryThread sends its recovery SMS.
final class BindPhoneThread extends Thread {

    public final void run() {
        try {
            // The code is characters 8 to 15 of the digest of uid, IMEI and a fixed suffix; a
            // shorter digest throws and ends in the failure toast.
            String code = Digests.digest(new StringBuffer()
                    .append(AppState.uid).append("&").append(AppState.imei)
                    .append("&SECRET_SALT").toString()).substring(8, 16);
            String message = new StringBuffer().append("DM,b,").append(AppState.uid)
                    .append(",").append(AppState.imei).append(",").append(code)
                    .append(",").append(AppState.channelCode).append(",")
                    .append("DM3.2.0.00_J2ME_000X000").toString();
            ConfirmDialog.show("绑定手机需要发送一条普通短信，短信费用由运营商收取，是否绑定手机？", "确认", "取消");
            // If the user declines, nothing is sent and no toast is shown.
            if (ConfirmDialog.isConfirmed()) {
                // CMCC sends to sendNumber; any other operator, including an unknown one, sends to
                // replyNumber.
                String number = AppState.operator.equals("CMCC") ? AppState.sendNumber : AppState.replyNumber;
                if (HttpFetcher.sendSms(number, message)) {
                    Toast.show("绑定手机短信发送成功", 50);
                } else {
                    Toast.show("绑定手机短信发送失败", 50);
                }
            }
        } catch (Exception e) {
            Toast.show("绑定手机短信发送失败", 50);
        }
    }
}

/*
 * A worker thread that pays for the order option selected in screen.menu. It reads the option's
 * ctid and its pay node. An sms child fetches an order id, sends every listed message, confirms
 * the purchase and returns to the calling screen. A thirdp child builds a URL carrying session and
 * song parameters, hands it to the platform and shows an instruction dialog. Otherwise an
 * unsupported-payment toast appears. Along the way OrderScreen.roadIds collects path markers, and
 * finally always logs the payment and clears busy and cancelable.
 */
package unnamed;

import java.util.Vector;

final class PayThread extends Thread
{
    private final OrderScreen screen;

    PayThread(OrderScreen screen) { this.screen = screen; }

    public final void run() {
        try {
            BaseCanvas.progress = 0;
            // The menu's selected index must index orderItems; a mismatch or a missing child
            // throws and lands in the catch.
            XmlNode orderItem = screen.orderItems[screen.menu.selectedIndex];
            OrderScreen.ctId = orderItem.findChild("ctid").getValue();
            XmlNode payNode = orderItem.findChild("pay");
            XmlNode smsNode = payNode.findChild("sms");

            if (smsNode != null) {
                OrderScreen.fetchOrderId(screen);
                // Path markers: .111 for SMS, then .1111 when all messages are sent or .1112 when
                // one fails; .112 is the third-party route.
                OrderScreen.roadIds += ".111";
                Vector messages = smsNode.findChildren("sm");

                // An empty or missing message list throws into the generic "payment failed" toast.
                if (messages == null || messages.size() <= 0)
                    throw new Exception("");

                String text;

                for (int i = 0; i < messages.size(); ++i) {
                    XmlNode message = (XmlNode)messages.elementAt(i);
                    text = message.findChild("text").getValue();
                    String number = message.findChild("no").getValue();
                    boolean sent = HttpFetcher.sendSms(number, text);

                    // Sending stops at the first failed message; later messages are not attempted.
                    if (!sent) {
                        OrderScreen.roadIds += ".1112";
                        OrderScreen.failureReason = "短信发送失败";
                        OrderScreen.logPayment(screen);
                        BaseCanvas.busy = false;
                        BaseCanvas.cancelable = true;

                        // Return path: the online list is shown again and reloaded, and
                        // paymentStarted is set. From the search page, playback is retried
                        // instead.
                        if (screen.parentScreen == null || screen.parentScreen == AppState.onlineListView) {
                            AppState.onlineListView.onShow();
                            AppState.onlineListView.reloadCurrent();
                            OrderScreen.paymentStarted = true;
                        } else if (screen.parentScreen == AppState.searchPage) {
                            AppState.searchPage.onShow();
                            AppState.searchPage.retryPlay();
                        }

                        screen.parentScreen.onShow();
                        // Throwing here skips the success steps and shows the "payment failed"
                        // toast.
                        throw new Exception("");
                    }
                }

                OrderScreen.roadIds += ".1111";
                // orderId is the value fetchOrderId stored for this screen earlier in the SMS
                // branch.
                screen.confirmPurchase(OrderScreen.orderId, false);
                ServerConfig.useMusicServer();
                BaseCanvas.busy = false;
                BaseCanvas.cancelable = true;

                if (screen.parentScreen == null || screen.parentScreen == AppState.onlineListView) {
                    AppState.onlineListView.onShow();
                    AppState.onlineListView.reloadCurrent();
                    OrderScreen.paymentStarted = true;
                } else if (screen.parentScreen == AppState.searchPage) {
                    AppState.searchPage.onShow();
                    AppState.searchPage.retryPlay();
                }

                if (screen.parentScreen == null)
                    AppState.onlineListView.onShow();
                else
                    screen.parentScreen.onShow();
            } else {
                XmlNode thirdPartyNode = payNode.findChild("thirdp");

                if (thirdPartyNode != null) {
                    OrderScreen.roadIds += ".112";
                    String url = thirdPartyNode.findChild("url").getValue().trim();
                    StringBuffer buffer = new StringBuffer(url);

                    // 63 is the character code of '?'. A URL that already has a query gets the
                    // parameters after '&', any other gets them after '?'.
                    if (url.indexOf(63) >= 0)
                        buffer.append("&");
                    else
                        buffer.append("?");

                    buffer.append("sessionid=");
                    buffer.append(AppState.sid);
                    buffer.append("&ctid=");
                    buffer.append(OrderScreen.ctId);
                    buffer.append("&songid=");
                    buffer.append(screen.songId);
                    buffer.append("&ctpid=");
                    buffer.append(OrderScreen.strategyId);
                    buffer.append("&v=");
                    buffer.append("DM3.2.0.00_J2ME_000X000");
                    buffer.append("&channel=");
                    buffer.append(AppState.channelCode);
                    // platformRequest passes the URL to the MIDlet platform, which handles it
                    // outside this program.
                    AppState.displayCanvas.midlet.platformRequest(buffer.toString());
                    BaseCanvas.busy = false;
                    BaseCanvas.cancelable = true;
                    // The dialog asks the user to finish payment in the web page, and warns that
                    // confirmation can be delayed.
                    ConfirmDialog.show("请在弹出网页内完成支付,支付宝支付可能会有延时,如果您已正确完成支付,仍无法下载歌曲,请您稍后重新启动下载", "", "确认");
                    ConfirmDialog.isConfirmed();
                    if (screen.parentScreen == null || screen.parentScreen == AppState.onlineListView) {
                        AppState.onlineListView.onShow();
                        AppState.onlineListView.resolveSelected(true);
                    } else if (screen.parentScreen == AppState.searchPage) {
                        AppState.searchPage.onShow();
                        AppState.searchPage.showDownloadMenu(true);
                    }

                    if (screen.parentScreen == null)
                        AppState.onlineListView.onShow();
                    else
                        screen.parentScreen.onShow();
                } else {
                    Toast.show("无法完成支付,支付方式不被支持", 50);
                }
            }
        } catch (Exception e) {
            // Failures are printed and reported with a toast, including the exceptions thrown
            // deliberately above.
            e.printStackTrace();
            Toast.show("支付失败", 50);
        } finally {
            // Runs on every exit path, so the payment is logged and the busy flags are released
            // even after an error.
            OrderScreen.logPayment(screen);
            BaseCanvas.busy = false;
            BaseCanvas.cancelable = true;
        }
    }
}

/*
 * A worker thread that runs screen.checkOrder for one order code against the screen's title,
 * holding BaseCanvas.busy true for the duration and clearing it in finally. A result of 1 and any
 * other result both lead to the same toast ("order failed, please retry"). When returnOnFail is
 * set, both return to the parent screen, or to the online list if there is none. Exceptions are
 * caught and not rethrown.
 */
package unnamed;

final class OrderThread extends Thread
{
    private final String orderCode;
    private final OrderScreen screen;

    OrderThread(OrderScreen screen, final String orderCode) {
        this.screen = screen;
        this.orderCode = orderCode;
    }

    public final void run() {
        try {
            BaseCanvas.busy = true;
            BaseCanvas.progress = 0;
            // progress is zeroed before the check so any progress display starts fresh.
            boolean orderFailed = screen.checkOrder(orderCode, screen.title) == 1;

            if (orderFailed) {
                Toast.show("订购失败,请重试", 50);
                if (screen.returnOnFail)
                    if (screen.parentScreen == null)
                        AppState.onlineListView.onShow();
                    else
                        screen.parentScreen.onShow();
            } else {
                Toast.show("订购失败,请重试", 50);
                if (screen.returnOnFail)
                    if (screen.parentScreen == null)
                        AppState.onlineListView.onShow();
                    else
                        screen.parentScreen.onShow();
            }
        } catch (Exception e) {
            new StringBuffer("makeOrder:").append(e).toString();
        } finally {
            BaseCanvas.busy = false;
        }
    }
}

/*
 * Starts a BindPhoneThread, so the confirmation and the SMS run off the caller's thread.
 */
package unnamed;

final class BindPhoneAction implements Action {

    public final void run() {
        BindPhoneThread task = new BindPhoneThread();
        task.start();
    }
}

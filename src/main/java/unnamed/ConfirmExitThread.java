/*
 * Runs on its own thread to ask the user for confirmation, and exits the app only if the user
 * confirms.
 */
package unnamed;

final class ConfirmExitThread extends Thread {

    public final void run() {
        ConfirmDialog.show(StringTable.labels[71], StringTable.labels[41], StringTable.labels[48]);
        if (ConfirmDialog.isConfirmed()) {
            AppState.exitAppDirect();
        }
    }
}

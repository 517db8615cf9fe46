/*
 * Flips AppState.autoLrc and saves the setting right away through saveConfig.
 */
package unnamed;

final class ToggleAutoLrcAction implements Action {
    public final void run() {
        AppState.autoLrc = !AppState.autoLrc;
        AppState.saveConfig();
    }
}

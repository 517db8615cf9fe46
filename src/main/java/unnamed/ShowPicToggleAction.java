/*
 * Flips AppState.showPic and saves the setting right away through saveConfig.
 */
package unnamed;

final class ShowPicToggleAction implements Action {
    public final void run() {
        AppState.showPic = !AppState.showPic;
        AppState.saveConfig();
    }
}

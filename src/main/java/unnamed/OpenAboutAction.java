/*
 * Opens the about screen, set to return to the player module.
 */
package unnamed;

final class OpenAboutAction implements Action {

   public final void run() {
      AppState.aboutScreen.parentScreen = AppState.playerModule;
      AppState.aboutScreen.onShow();
   }
}

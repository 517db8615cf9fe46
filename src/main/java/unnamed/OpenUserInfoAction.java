/*
 * Shows the user info screen, then sets the player module as its parent.
 */
package unnamed;

final class OpenUserInfoAction implements Action {

   public final void run() {
      AppState.userInfoScreen.onShow();
      AppState.userInfoScreen.parentScreen = AppState.playerModule;
   }
}

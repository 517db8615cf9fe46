/*
 * An action that exits the application by calling AppState.exitApp with argument 1.
 */
package unnamed;

final class ExitAction implements Action {

   public final void run() {
      AppState.exitApp(1);
   }
}

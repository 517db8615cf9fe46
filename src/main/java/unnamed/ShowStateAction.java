package unnamed;

final class ShowStateAction implements Action {

   public final void run() {
      AppState.handleCommand(1);
   }
}

package unnamed;

final class StateOneAction implements Action {

   public final void run() {
      AppState.handleCommand(1);
   }
}

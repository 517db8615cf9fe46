package unnamed;

final class ShowMainTabAction implements Action {
   public final void run() {
      AppState.handleCommand(1);
   }
}

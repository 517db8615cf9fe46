package unnamed;

final class ShowMainTabAction implements Action {
   public final void run() {
      AppContext.handleCommand(1);
   }
}

package unnamed;

final class ScreenOneAction implements Action {
   @Override
   public final void run() {
      AppState.handleCommand(1);
   }
}

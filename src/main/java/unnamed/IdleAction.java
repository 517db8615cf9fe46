package unnamed;

final class IdleAction implements Action {
   @Override
   public final void run() {
   }
}

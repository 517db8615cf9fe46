package unnamed;

final class NoOpAction2 implements Action {
   @Override
   public final void run() {
   }
}

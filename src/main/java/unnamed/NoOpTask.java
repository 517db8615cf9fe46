package unnamed;

final class NoOpTask implements Action {
   public final void run() {
   }
}

/*
 * An Action implementation whose run has no effect.
 */
package unnamed;

final class NoOpAction implements Action {
   public final void run() {
   }
}

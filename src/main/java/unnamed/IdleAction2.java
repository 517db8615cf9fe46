package unnamed;

// Takes no action.
final class IdleAction2 implements Action {
    public final void run() {
    }
}

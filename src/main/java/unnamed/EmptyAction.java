package unnamed;

// A no-op action: intentionally takes no action.
final class EmptyAction implements Action {
    public final void run() {
    }
}

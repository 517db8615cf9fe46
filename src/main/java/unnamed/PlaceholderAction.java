package unnamed;

// Placeholder action slot; takes no action at runtime.
final class PlaceholderAction implements Action {
    public final void run() {
    }
}

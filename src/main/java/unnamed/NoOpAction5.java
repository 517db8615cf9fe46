package unnamed;

final class NoOpAction5 implements Action {
    public final void run() {}
}

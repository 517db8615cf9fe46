package unnamed;

final class RetryAction implements Action
{
    private final SearchPage owner;

    RetryAction(SearchPage owner) {
        this.owner = owner;
    }

    public final void run() {
        // The work runs on a background thread
        new ScreenUpdateThread(this).start();
    }

    static SearchPage getOwner(RetryAction action) {
        return action.owner;
    }
}

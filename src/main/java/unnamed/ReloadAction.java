package unnamed;

final class ReloadAction implements Action
{
    private final SearchPage owner;

    ReloadAction(SearchPage owner) {
        this.owner = owner;
    }

    public final void run() {
        // The work runs on a background thread
        new ScreenLoadThread(this).start();
    }

    static SearchPage getOwner(ReloadAction action) {
        return action.owner;
    }
}

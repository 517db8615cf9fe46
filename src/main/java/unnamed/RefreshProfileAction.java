/*
 * Starts a WhoisThread with this action on each run; the static getOwner returns the
 * UserInfoScreen an action was built for.
 */
package unnamed;

final class RefreshProfileAction implements Action {
    private final UserInfoScreen owner;

    RefreshProfileAction(UserInfoScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        (new WhoisThread(this)).start();
    }

    static UserInfoScreen getOwner(RefreshProfileAction listener) {
        return listener.owner;
    }
}

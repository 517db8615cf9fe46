package unnamed;

final class StartListener implements Action {
    private final UserInfoScreen owner;

    StartListener(UserInfoScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        (new WhoisThread(this)).start();
    }

    static UserInfoScreen getOwner(StartListener listener) {
        return listener.owner;
    }
}

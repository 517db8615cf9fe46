package unnamed;

// Login screen menu "找回密码": starts the password recovery on a worker thread.
final class PasswordRecoveryScreen implements Action {
    private final AccountScreen owner;

    PasswordRecoveryScreen(AccountScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        new PasswordRecoveryThread(this).start();
    }

    static AccountScreen getOwner(PasswordRecoveryScreen action) {
        return action.owner;
    }
}

package unnamed;

// Login screen menu "找回密码": starts the password recovery on a worker thread.
final class PasswordRecoveryAction implements Action {
    private final AccountScreen owner;

    PasswordRecoveryAction(AccountScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        new PasswordRecoveryThread(this).start();
    }

    /**
     * Lets PasswordRecoveryThread, which is given only this action, reach the login screen.
     */
    static AccountScreen getOwner(PasswordRecoveryAction action) {
        return action.owner;
    }
}

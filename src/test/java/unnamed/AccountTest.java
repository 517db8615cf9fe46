/*
 * JUnit tests that drive the running program the way a user would, through the Phone helper. They
 * press keys, type into form fields, fire soft-key commands through Displayable methods reached by
 * reflection, and wait for worker threads, toasts and screens. The program is started once for the
 * class and settled before each test, so all tests share one AppState, and each test logs in under
 * its own user names. Results are checked in AppState, in the profile screen's fields and in the
 * last line of the SMS record file named by the sms.record property.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The account: login screen, switch account, profile, password change and recovery, bind phone. */
public class AccountTest {
    /**
     * Starts the program once for all the tests, then waits until the first module is no longer
     * active.
     */
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.waitFor("the end of the splash screen", new Phone.Condition() {
            public boolean holds() {
                return !AppState.modules[0].active;
            }
        });
    }

    /** Whatever ran before (another class or test), the program quiet and on a known screen. */
    @Before
    public void settle() throws Exception {
        Phone.settle();
    }

    /** Nothing left playing, loading or open for the next class. */
    @AfterClass
    public static void leaveQuiet() throws Exception {
        Phone.settle();
    }

    /**
     * After a good login, a wrong password for the same user must leave the login screen up and
     * keep the earlier uid and saved password.
     */
    @Test
    public void logInOnTheLoginScreenAndAWrongPasswordShowsTheServersMessage() throws Exception {
        logIn("t3_ann", "secret1");
        assertEquals("t3_ann", AppState.username);
        assertEquals("secret1", AppState.password);
        assertTrue(AppState.uid.length() > 0 && AppState.sid.length() > 0 && AppState.loggedIn);
        String uid = AppState.uid;

        AppState.accountScreen.onShow();
        typeLogin("t3_ann", "wrong99");
        Phone.waitForToast("密码错误");
        Phone.idle();
        assertTrue(AppState.accountScreen.active);
        assertEquals(uid, AppState.uid);
        assertEquals("secret1", AppState.password);
    }

    /**
     * Bob's extra user list must not follow the switch, so the new user starts with no user lists.
     */
    @Test
    public void switchAccountFromTheProfileLogsInAnotherUserWithItsOwnLists() throws Exception {
        logIn("t3_bob", "secret2");
        SongLists.addUserList("bob的歌");
        openProfile();
        menu(AppState.userInfoScreen, "切换帐号");
        assertTrue(AppState.accountScreen.active);
        // The login screen comes up with the previous user's name filled in.
        assertEquals("t3_bob", AccountScreen.loginName);

        typeLogin("t3_cat", "secret3");
        Phone.waitFor("the profile of the new user", new Phone.Condition() {
            public boolean holds() {
                return AppState.userInfoScreen.active && "t3_cat".equals(AppState.userInfoScreen.nickname);
            }
        });
        // Waits for the profile fetch to end before the checks.
        finish(ProfileFetchThread.class);
        assertEquals("t3_cat", AppState.username);
        assertEquals(0, SongLists.userLists.length);
    }

    /**
     * Logging in as another user and reopening the profile shows the new user. A local nickname
     * overwritten with stale must then be restored by the refresh from the server.
     */
    @Test
    public void viewAndRefreshTheProfile() throws Exception {
        logIn("t3_dan", "secret4");
        openProfile();
        assertEquals("t3_dan", AppState.userInfoScreen.nickname);
        logIn("t3_dia", "secret4");
        openProfile();
        assertEquals("t3_dia", AppState.userInfoScreen.nickname);
        AppState.userInfoScreen.nickname = "stale";
        menu(AppState.userInfoScreen, "刷新个人信息");
        finish(WhoisThread.class);
        assertEquals("t3_dia", AppState.userInfoScreen.nickname);
    }

    /**
     * A one-character nickname is refused before anything changes. A valid edit is then proved
     * stored by clearing the local fields and refreshing.
     */
    @Test
    public void editTheProfileAndATooShortNicknameIsRefused() throws Exception {
        logIn("t3_eve", "secret5");
        openProfile();
        submit(profileForm("x", ""), Command.OK);
        Phone.waitForToast("昵称长度小于2个字符");
        assertEquals("t3_eve", AppState.userInfoScreen.nickname);

        submit(profileForm("小伊", "你好"), Command.OK);
        finish(UserInfoUpdateThread.class);
        Phone.waitForToast("修改成功");
        assertEquals("小伊", AppState.userInfoScreen.nickname);
        AppState.userInfoScreen.nickname = "";
        AppState.userInfoScreen.signature = "";
        menu(AppState.userInfoScreen, "刷新个人信息");
        finish(WhoisThread.class);
        assertEquals("小伊", AppState.userInfoScreen.nickname);
        assertEquals("你好", AppState.userInfoScreen.signature);

        // not logged in, and the saved password was changed elsewhere: the login fails and nothing is sent
        AppState.loggedIn = false;
        AppState.password = "changed5";
        submit(profileForm("小伊伊", "再见"), Command.OK);
        finish(UserInfoUpdateThread.class);
        Phone.waitForToast("密码错误");
        assertFalse(AppState.loggedIn);
        assertEquals("小伊", AppState.userInfoScreen.nickname);
        // Puts back the account's real password so AppState matches the account again.
        AppState.password = "secret5";
    }

    /**
     * The refusals come in order: a mismatched confirmation, then a 3-character password under the
     * 6 minimum, then a wrong old password. Only after that is the change made.
     */
    @Test
    public void changeThePasswordAndRefuseMismatchedOrShortOnes() throws Exception {
        logIn("t3_fay", "secret6");
        openProfile();
        changePassword("secret6", "newpass7", "newpass8");
        Phone.waitForToast("两次输入的密码不一致");
        changePassword("secret6", "abc", "abc");
        Phone.waitForToast("密码不能少于6位");
        changePassword("wrong66", "newpass7", "newpass7");
        Phone.waitForToast("原密码错误");
        String sid = AppState.sid;

        changePassword("secret6", "newpass7", "newpass7");
        Phone.waitForToast("修改成功");
        assertEquals("newpass7", AppState.password);
        // A successful change starts a new session, so the sid must differ from before.
        assertFalse(sid.equals(AppState.sid));
        // Logging in again with the new password shows that the server took it.
        logIn("t3_fay", "newpass7");
    }

    /**
     * The phone number is blank before binding. After the SMS is confirmed, the refreshed profile
     * shows the number from the bind message.
     */
    @Test
    public void bindThePhoneBySmsAndTheRefreshedProfileShowsItsNumber() throws Exception {
        logIn("t3_hal", "secret9");
        openProfile();
        assertEquals("", AppState.phoneNumber.trim());
        menu(AppState.userInfoScreen, "绑定手机");
        // Accepts the prompt to send the bind SMS.
        Phone.answer(true);
        finish(BindPhoneThread.class);
        Phone.waitForToast("绑定手机短信发送成功");
        assertEquals("received from 10658000\t您的帐号t3_hal已绑定手机号码13900000001", lastSms());
        menu(AppState.userInfoScreen, "刷新个人信息");
        finish(WhoisThread.class);
        assertEquals("13900000001", AppState.phoneNumber);
    }

    /**
     * With IMEI and IMSI cleared and the request parameters rebuilt from them, the phone has no
     * bound account, and recovery reports this as a toast.
     */
    @Test
    public void recoverThePasswordBySmsAndLogInWithTheNewOne() throws Exception {
        String imei = AppState.imei;
        String imsi = AppState.imsi;
        try {
            AppState.imei = AppState.imsi = "";
            AppState.buildRequestParams();
            AppState.accountScreen.onShow();
            menu(AppState.accountScreen, "找回密码");
            finish(PasswordRecoveryThread.class);
            Phone.waitForToast("本机没有绑定的帐号");
        } finally {
            // Restored even if the first part fails, and the parameters are rebuilt so later
            // requests carry the phone's identity again.
            AppState.imei = imei;
            AppState.imsi = imsi;
            AppState.buildRequestParams();
        }
        // the phone's IMEI and IMSI are bound to the account when it logs in; the new password comes by SMS
        logIn("t3_gus", "secret8");
        // The first recovery asks to send an SMS. The old password then fails and the new one
        // works.
        String password = recover(true);
        AppState.accountScreen.onShow();
        typeLogin("t3_gus", "secret8");
        Phone.waitForToast("密码错误");
        logIn("t3_gus", password);
        assertEquals(password, AppState.password);
        // the recovery SMS bound the phone's number: the next recovery sends the new password at once
        logIn("t3_gus", recover(false));
    }

    /** 找回密码 on the login screen for t3_gus (sending the SMS when asked): the new password received. */
    private static String recover(boolean sms) throws Exception {
        AppState.accountScreen.onShow();
        menu(AppState.accountScreen, "找回密码");
        Phone.waitFor("the accounts of this phone", new Phone.Condition() {
            public boolean holds() {
                return ChoiceDialog.visible;
            }
        });
        // Moves the selection until the dialog's selected account is t3_gus, then fire picks it.
        while (!"t3_gus".equals(choice())) {
            Phone.key(-2);
        }
        Phone.key(-5);
        if (sms) {
            Phone.answer(true);
        }
        finish(PasswordRecoveryThread.class);
        assertEquals("t3_gus", AccountScreen.loginName);
        // The new password is the run of word characters after 新密码为, up to the comma.
        Matcher m = Pattern.compile("received from 10658000\t您的帐号t3_gus的新密码为(\\w+),.*").matcher(lastSms());
        // The SMS line is the failure message, so a wrong format shows what actually arrived.
        assertTrue(lastSms(), m.matches());
        return m.group(1);
    }

    /** Logs in through the login screen as the user does; waits until the screen is left. */
    private static void logIn(String name, String password) throws Exception {
        // A successful login returns to the player module, which the wait below watches for.
        AppState.accountScreen.parentScreen = AppState.playerModule;
        AppState.accountScreen.onShow();
        typeLogin(name, password);
        Phone.waitFor("the login", new Phone.Condition() {
            public boolean holds() {
                return AppState.playerModule.active && !BaseCanvas.busy;
            }
        });
    }

    /** On the login screen: fire on the account row opens the form; OK logs in. */
    private static void typeLogin(String name, String password) throws Exception {
        // Any earlier toast is cleared so it stops showing. The selection then moves until the
        // screen's state is 0, the account row.
        Phone.idle();
        Toast.show("", 0);
        while (AppState.accountScreen.state != 0) {
            Phone.key(-1);
        }
        Phone.key(-5);
        // The login form is a field read by reflection and used only once the display shows it.
        // Item 0 takes the name and item 1 the password.
        Field field = AccountScreen.class.getDeclaredField("form");
        field.setAccessible(true);
        Form form = (Form) shown((Form) field.get(AppState.accountScreen));
        ((TextField) form.get(0)).setString(name);
        ((TextField) form.get(1)).setString(password);
        submit(form, Command.OK);
    }

    /** MusicPlayer menu "帐号信息": the profile screen, filled from the server. */
    private static void openProfile() throws Exception {
        AppState.playerModule.onShow();
        Phone.choose(AppState.playerModule, "帐号信息");
        finish(ProfileFetchThread.class);
        assertTrue(AppState.userInfoScreen.active);
    }

    /** "修改资料": the profile form with the nickname and signature typed. */
    private static ProfileForm profileForm(String nickname, String signature) throws Exception {
        menu(AppState.userInfoScreen, "修改资料");
        ProfileForm form = (ProfileForm) shown(AppState.userInfoScreen.profileForm);
        form.nickname.setString(nickname);
        form.signature.setString(signature);
        return form;
    }

    private static void changePassword(String old, String password, String confirm) throws Exception {
        // Clears the toast so any earlier message stops showing before this change.
        Toast.show("", 0);
        menu(AppState.userInfoScreen, "修改密码");
        PasswordChangeForm form = (PasswordChangeForm) shown(AppState.userInfoScreen.passwordForm);
        form.oldField.setString(old);
        form.newField.setString(password);
        form.confirmField.setString(confirm);
        submit(form, Command.OK);
        finish(ChangePasswordTask.class);
    }

    /** Opens the screen's menu with the left soft key and picks the entry with the keys. */
    private static void menu(BaseCanvas screen, String text) throws Exception {
        Phone.idle();
        Toast.show("", 0);
        Field field = screen.getClass().getDeclaredField("menu");
        field.setAccessible(true);
        ListMenu menu = null;
        // Presses the left soft key until the menu field exists and is visible, giving up after
        // 100 tries.
        for (int i = 0; menu == null || !menu.visible; i++) {
            assertTrue("the menu of " + screen, i < 100);
            Phone.idle();
            Phone.key(-6);
            menu = (ListMenu) field.get(screen);
        }
        // The selected item is compared by identity, so the loop stops only on the very MenuItem
        // that Phone.menuItem returns. It is bounded by the item count.
        MenuItem wanted = Phone.menuItem(screen, text);
        for (int i = 0; menu.items[menu.selected] != wanted; i++) {
            assertTrue(i < menu.items.length);
            Phone.key(-2);
        }
        Phone.key(-5);
    }

    /** Waits until the phone's display shows this form. */
    private static Displayable shown(final Displayable form) throws Exception {
        // Fails at once on a null form instead of waiting for it.
        assertNotNull(form);
        Phone.waitFor("the form", new Phone.Condition() {
            public boolean holds() {
                return Display.getDisplay(AppState.displayCanvas.midlet).getCurrent() == form;
            }
        });
        return form;
    }

    /** Waits for the program's threads of this class to end. */
    private static void finish(Class type) throws Exception {
        // Takes a snapshot of live threads and joins each one of the given type for up to 20
        // seconds. Threads that have already ended are not in the snapshot.
        Object[] threads = Thread.getAllStackTraces().keySet().toArray();
        for (int i = 0; i < threads.length; i++) {
            if (type.isInstance(threads[i])) {
                ((Thread) threads[i]).join(20000);
            }
        }
        Phone.idle();
    }

    /** The soft key with this command type pressed on the form: its listener gets its command. */
    private static void submit(Displayable form, int type) throws Exception {
        // getCommands and getCommandListener are reached by reflection. The first command of the
        // given type goes to the form's listener, and the test fails if none matches.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        Vector all = (Vector) commands.invoke(form);
        for (int i = 0; i < all.size(); i++) {
            Command command = (Command) all.elementAt(i);
            if (command.getCommandType() == type) {
                ((CommandListener) listener.invoke(form)).commandAction(command, form);
                return;
            }
        }
        fail("no command of type " + type);
    }

    /** The account the choice dialog has selected. */
    private static String choice() throws Exception {
        // items is a static field of ChoiceDialog, indexed by the dialog's selected index.
        Field items = ChoiceDialog.class.getDeclaredField("items");
        items.setAccessible(true);
        return ((String[]) items.get(null))[ChoiceDialog.getSelectedIndex()];
    }

    private static String lastSms() throws Exception {
        // Reads the whole file named by sms.record and returns its last line. An empty file
        // throws.
        List lines = Files.readAllLines(new File(System.getProperty("sms.record")).toPath());
        return (String) lines.get(lines.size() - 1);
    }
}

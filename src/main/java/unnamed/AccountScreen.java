/*
 * Draws a three-row login screen on the shared canvas: the account, the password shown as
 * asterisks, and a login button, plus a soft-key menu with password recovery and exit. Up and down
 * keys move the focus held in state. Select on row 0 or 1 opens an LCDUI Form where both values
 * are typed. Select on row 2, or OK in that form, starts a thread that calls login against the
 * user server. On success, login stores uid, sid and the credentials in AppState and saves the
 * config. The typed values sit in the static loginName and loginPassword, so painting, the form
 * and login all read the same pair.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// The login screen (AppState.accountScreen). Shown when a login fails or the user switches
// account; goes back to parentScreen after a successful login.
public final class AccountScreen extends BaseCanvas implements CommandListener, Runnable {
    /**
     * Static, so the typed name outlives any one screen instance; a successful login writes the
     * trimmed name back here and to AppState.username.
     */
    public static String loginName = "";
    public static String loginPassword = "";
    /**
     * focused row: 0 account, 1 password, 2 login button
     */
    public int state = 0;
    /**
     * Replaced by a new instance each time the left soft key opens it, so items never pile up;
     * while visible it takes every key and tap.
     */
    private ListMenu menu = new ListMenu();
    /**
     * Created by openForm and read by commandAction, so a command can only be handled after
     * openForm has filled both text fields.
     */
    private Form form = null;
    private TextField nameField = null;
    private TextField passwordField = null;

    // Logs in with the name and password typed on this screen (true) or the saved ones (false).
    public static boolean login(boolean typed) {
        String name = typed ? loginName : AppState.username;
        String password = typed ? loginPassword : AppState.password;
        // A null or blank name fails at once, with no request and no toast.
        if (name == null || name.trim().length() == 0) {
            return false;
        }
        // A null password is sent as an empty string; only startLogin insists on a non-empty one.
        if (password == null) {
            password = "";
        }
        try {
            XmlNode request = new XmlNode();
            request.setName("c");
            request.addNamedChild("k", "login");
            request.addNamedChild("un", name.trim());
            request.addNamedChild("pw", password);
            // The server is switched to the user server before the request, so the login goes
            // there and not to the last server used.
            ServerConfig.useUserServer();
            XmlNode response = ServerConfig.request(request);
            // The reply must hold srsh with an sc child; if either is missing, or there is no
            // reply, the generic failure toast is shown.
            if (response == null || response.findChild("srsh") == null || response.findChild("srsh").findChild("sc") == null) {
                Toast.show("登录失败,请重试", 50);
                return false;
            }
            String status = response.findChild("srsh").findChild("sc").getValue();
            // Compared after trimming and upper-casing, so "ok " also passes; any other status
            // text is shown as the toast itself.
            if (!status.trim().toUpperCase().equals("OK")) {
                Toast.show(status, 50);
                return false;
            }
            // Even with an OK status, a missing or blank uid counts as a failed login.
            String uid = response.getValueOrDefault("uid", "").trim();
            if (uid.length() == 0) {
                Toast.show("登录失败,请重试", 50);
                return false;
            }
            AppState.uid = uid;
            AppState.sid = response.getValueOrDefault("sid", "").trim();
            // The chained assignments keep the screen's pair and the saved account the same.
            AppState.username = loginName = name.trim();
            AppState.password = loginPassword = password;
            // The request params are rebuilt before saving, so every later request carries the new
            // uid and sid.
            AppState.buildRequestParams();
            AppState.saveConfig();
            return true;
        } catch (Exception e) {
            Toast.show("登录失败,请重试", 50);
            return false;
        }
    }

    public final void paint() {
        resetClip();
        drawBackground();
        // Tiles the title bar in 80-pixel steps: width 240 gives (239/80)+1 = 3 tiles, width 241
        // gives 4.
        for (int i = 0; i < (Images.screenWidth - 1) / 80 + 1; ++i) {
            graphics.drawImage(Images.titleBarImage, i * 80, 0, 20);
        }
        graphics.setColor(16777215);
        // Anchor 17 is HCENTER|TOP; the 20 used below is TOP|LEFT.
        TextRenderer.drawText("帐号登录", Images.screenWidth / 2, 7, 17, graphics);

        String name = loginName == null ? "" : loginName;
        StringBuffer hidden = new StringBuffer();
        // One asterisk per character, so the length shows but the text does not.
        for (int i = 0; loginPassword != null && i < loginPassword.length(); ++i) {
            hidden.append('*');
        }
        // Rows sit at y = 40, 75 and 110, each 28 pixels high; handleTap tests the same
        // rectangles.
        for (int row = 0; row < 3; ++row) {
            int y = 40 + row * 35;
            resetClip();
            if (state == row) {
                drawHighlightBorder(10, y, Images.screenWidth - 20, 28);
            } else {
                drawBorder(10, y, Images.screenWidth - 20, 28);
            }
            graphics.setColor(16777215);
            if (row == 0) {
                TextRenderer.drawText("帐号:" + name, 30, y + 6, 20, graphics);
            } else if (row == 1) {
                if (Images.lgpwImage != null) {
                    graphics.drawImage(Images.lgpwImage, 12, y + 6, 20);
                }
                TextRenderer.drawText("密码:" + hidden.toString(), 30, y + 6, 20, graphics);
            } else {
                TextRenderer.drawText("登录", Images.screenWidth / 2, y + 6, 17, graphics);
            }
        }

        resetClip();
        // The right soft-key label reads 取消 while the menu is open and 返回 otherwise.
        if (this.menu.visible) {
            drawSoftKeys("菜单", "取消");
        } else {
            drawSoftKeys("菜单", "返回");
        }
        // Painted last so the open menu covers the rows.
        this.menu.paint(graphics);
    }

    public final void keyPressed(int keyCode) {
        // While the menu is open, presses are ignored; the menu gets its keys on release instead.
        if (this.menu.visible) {
            return;
        }
        switch (keyCode) {
            case -1:
                // Key -1 lowers state, wrapping from 0 to 2; key -2 raises it, wrapping from 2 to
                // 0.
                if (--state < 0) {
                    state = 2;
                }
                break;
            case -2:
                if (++state > 2) {
                    state = 0;
                }
                break;
            default:
                break;
        }
    }

    public final void keyReleased(int keyCode) {
        if (this.menu.visible) {
            this.menu.handleKey(keyCode);
            return;
        }
        switch (keyCode) {
            // -7 is the code that a tap on the right of the soft-key bar sends, and -6 is the one
            // a tap on the left sends.
            case -7:
                goBack();
                break;
            case -6:
                this.menu = new ListMenu();
                MenuItem recoverItem = new MenuItem();
                recoverItem.setText("找回密码");
                recoverItem.setAction(new PasswordRecoveryAction(this));
                this.menu.addItem(recoverItem);
                MenuItem exitItem = new MenuItem();
                exitItem.setText("退出");
                exitItem.setAction(new ExitAction());
                this.menu.addItem(exitItem);
                this.menu.visible = true;
                break;
            case -5:
                // Select on the button logs in; on either text row it opens the form with both
                // fields.
                if (state == 2) {
                    startLogin();
                } else {
                    openForm();
                }
                break;
            default:
                break;
        }
    }

    public final boolean pointerPressed(int x, int y) {
        if (this.menu.visible) {
            this.menu.onPress(x, y);
        }
        return true;
    }

    public final boolean pointerReleased(int x, int y) {
        if (this.menu.visible) {
            this.menu.onRelease(x, y);
        }
        return true;
    }

    public final boolean handleTap(int x, int y) {
        if (this.menu.visible) {
            // While the menu is open, taps go to the menu only and false is returned.
            this.menu.onEdge(x, y);
            return false;
        }
        // The bottom 25 pixels act as the soft-key bar: taps in the left 100 pixels count as -6,
        // taps in the right 100 pixels as -7.
        if (y > Images.screenHeight - 25) {
            if (x < 100) {
                keyReleased(-6);
            }
            if (x > Images.screenWidth - 100) {
                keyReleased(-7);
            }
            return true;
        }
        for (int row = 0; row < 3; ++row) {
            // A tap at y = 80 falls in row 1 (75 to 102); the row is focused and then selected, so
            // this opens the form.
            if (y >= 40 + row * 35 && y < 68 + row * 35 && x > 10 && x < Images.screenWidth - 10) {
                state = row;
                keyReleased(-5);
            }
        }
        return true;
    }

    // Back to the screen that sent the user here, or to the homepage.
    private void goBack() {
        // Without a parent screen, the online list view is shown.
        if (this.parentScreen != null) {
            this.parentScreen.onShow();
        } else {
            AppState.onlineListView.onShow();
        }
    }

    // Name and password are typed in a form; OK logs in at once.
    private void openForm() {
        String name = loginName == null ? "" : loginName;
        String password = loginPassword == null ? "" : loginPassword;
        this.form = new Form("帐号登录");
        // The maximum size grows to fit a saved value longer than 32 (or 16 for the password),
        // because TextField throws IllegalArgumentException if the initial text is longer than its
        // maximum.
        this.nameField = new TextField("帐号", name, Math.max(32, name.length()), TextField.ANY);
        this.passwordField = new TextField("密码", password, Math.max(16, password.length()), TextField.PASSWORD);
        this.form.append(this.nameField);
        this.form.append(this.passwordField);
        // Only the OK-type command is acted on in commandAction; the BACK one just returns to the
        // canvas.
        this.form.addCommand(new Command(StringTable.labels[41], Command.OK, 0));
        this.form.addCommand(new Command(StringTable.labels[21], Command.BACK, 1));
        this.form.setCommandListener(this);
        // The form replaces the canvas until either command is chosen.
        Display.getDisplay(AppState.displayCanvas.midlet).setCurrent(this.form);
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Both commands first put the canvas back in full-screen mode, so leaving with BACK keeps
        // the old values.
        Display.getDisplay(AppState.displayCanvas.midlet).setCurrent(AppState.displayCanvas);
        AppState.displayCanvas.setFullScreenMode(true);
        if (command.getCommandType() == Command.OK) {
            // The name is trimmed, but the password is kept exactly as typed.
            loginName = this.nameField.getString().trim();
            loginPassword = this.passwordField.getString();
            state = 2;
            startLogin();
        }
    }

    private void startLogin() {
        // Both values are required here, though login itself would accept an empty password.
        if (loginName == null || loginName.trim().length() == 0 || loginPassword == null || loginPassword.length() == 0) {
            Toast.show("请输入帐号和密码", 50);
            return;
        }
        // The busy flag goes up before the thread starts; run clears it once login returns,
        // whatever the result.
        BaseCanvas.busy = true;
        BaseCanvas.progress = 0;
        BaseCanvas.cancelled = false;
        new Thread(this).start();
    }

    // The login itself, off the UI thread.
    public final void run() {
        // Taken before login changes anything: "" when no username was saved, otherwise the old
        // uid.
        String previousUid = AppState.username == null || AppState.username.trim().equals("") ? "" : AppState.uid;
        boolean done = login(true);
        BaseCanvas.busy = false;
        // On failure the screen stays open; login has already shown its toast.
        if (!done) {
            return;
        }
        AppState.loggedIn = true;
        if (!AppState.uid.equals(previousUid)) {
            // the song lists are kept per account
            SongLists.closeListFile();
            // If there was no previous account, the current songs and lists are saved; otherwise
            // the songs are loaded afresh.
            if (previousUid == null || previousUid.length() == 0) {
                SongLists.saveSongs();
                SongLists.saveAllLists();
            } else {
                SongLists.loadSongs();
            }
            PlaylistScreen.rebuildPlaylistView();
            PlaylistScreen.showPlaylists();
            // and so is the profile: fetch the new one when it is shown
            AppState.userInfoScreen.needsRefresh = true;
        }
        Toast.show("登录成功", 30);
        // The focus is reset to the account row for the next visit.
        state = 0;
        goBack();
    }
}

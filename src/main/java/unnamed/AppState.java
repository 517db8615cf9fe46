/*
 * Holds the program's state in static fields: screens, account, device and client values, and
 * saved settings. initialize builds everything in order: the canvas, the splash, settings from the
 * app properties, the saved config, device properties, request params, storage roots, fonts and
 * images, the screens, then saved data. It finishes with a thread that checks the service info and
 * loads the homepage. saveConfig and loadConfig store the settings as an encoded XmlNode under
 * "config" in the shared record store. release saves everything once on exit.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The program's shared state: screens, account, device values and saved settings.
public final class AppState {
    /**
     * Sent in the service-info request and as the version request param; BindPhoneThread uses the
     * same literal.
     */
    private static final String VERSION = "DM3.2.0.00_J2ME_000X000";

    // Screens; EventDispatcher paints and dispatches to the active one in modules
    public static BaseCanvas[] modules = null;
    public static MainCanvas displayCanvas = null;
    public static EventDispatcher eventDispatcher = null;
    public static PlaylistScreen playlistScreen = null;
    public static LyricsScreen lyricsScreen = null;
    public static MusicPlayer playerModule = null;
    public static OnlineListView onlineListView = null;
    public static SearchPage searchPage = null;
    public static DownloadManager downloadManager = null;
    public static AccountScreen accountScreen = null;
    public static UserInfoScreen userInfoScreen = null;
    public static AboutScreen aboutScreen = null;
    public static OrderScreen orderScreen = null;

    // Global record store: log, homepage, keywords, user info, lists and the settings
    public static String storeName = "duomi";

    // Account
    public static String uid = "";
    public static String username = "";
    public static String password = "";
    public static String sid = "";
    public static String phoneNumber = "";
    public static String email = "";
    public static boolean loggedIn = false;

    // Device and client values
    public static String imei = "";
    public static String imsi = "";
    public static String platform = "j2me";
    public static String channelCode = "0000";
    public static String operator = "";
    public static String smsc = null;
    /**
     * Empty until buildRequestParams fills it with seven name/value pairs, which checkServiceInfo
     * sets as the request's attributes.
     */
    public static String[][] requestParams = new String[0][2];

    // Service info and connection
    public static String sendNumber = "";
    public static String replyNumber = "";
    public static String gatewayAddress = "";
    public static boolean useCmnet = true;
    public static boolean connectionCheckStarted = false;
    public static boolean serviceChecked = false;
    public static boolean chargeFlag = true;

    // Settings
    public static boolean autoLrc = true;
    public static boolean autoPic = true;
    public static boolean showPic = true;
    public static boolean saveStream = false;
    public static int volume = 60;

    // Storage roots
    public static String[] rootPaths = new String[0];
    public static int rootIndex = -1;
    public static boolean fileSystemAvailable = false;

    // Read ID3 tags while scanning (set by the scan threads)
    public static boolean readTags = false;
    public static boolean syncStarted = false;

    /**
     * saveConfig does nothing until loadConfig has run, so defaults never overwrite the stored
     * config.
     */
    private static boolean configLoaded = false;
    /**
     * Makes release run only once, even if it is called from more than one exit path.
     */
    private static boolean released = false;
    /**
     * Makes concurrent calls to checkServiceInfo wait, so one request is sent at a time.
     */
    private static final Object serviceLock = new Object();

    public static void initialize(MIDlet midlet) {
        eventDispatcher = new EventDispatcher();
        displayCanvas = new MainCanvas(midlet);
        Display.getDisplay(midlet).setCurrent(displayCanvas);
        // The screen size is read here, before the fonts and images load.
        Images.screenWidth = displayCanvas.getWidth();
        Images.screenHeight = displayCanvas.getHeight();
        try {
            // Throwable is caught rather than Exception, so class-loading errors are also
            // swallowed.
            FileSystemRegistry.addFileSystemListener(eventDispatcher);
        } catch (Throwable e) {
        }

        // Splash first so something paints while the rest loads
        SplashScreen.loadLogo();
        SplashScreen splash = new SplashScreen();
        splash.active = true;
        // Until every screen exists, only the splash is in modules.
        modules = new BaseCanvas[]{splash};

        // Settings from the application properties
        String host = midlet.getAppProperty("Service-Host");
        if (host != null && host.trim().length() > 0) {
            ServerConfig.serviceHost = host.trim();
            ServerConfig.serviceUrl = new StringBuffer().append("http://").append(ServerConfig.serviceHost).toString();
        }
        String gateway = midlet.getAppProperty("Gateway-Address");
        gatewayAddress = gateway == null ? "" : gateway.trim();

        // Must run after gatewayAddress is set, because the first-start default for useCmnet
        // depends on it.
        loadConfig();
        // With no gateway, a direct connection is forced even if the saved config said otherwise.
        if (gatewayAddress.length() == 0) {
            useCmnet = true;
        }
        AppLog.loadLog();

        platform = getProperty(new String[]{"microedition.platform"}, "j2me");
        // getProperty tries the keys in order and returns the first non-blank value, trimmed.
        imei = getProperty(new String[]{"com.nokia.IMEI", "com.nokia.mid.imei", "phone.imei",
                "com.sonyericsson.imei", "com.samsung.imei", "com.siemens.IMEI", "com.motorola.IMEI", "IMEI"}, "");
        imsi = getProperty(new String[]{"com.nokia.mid.imsi", "com.sonyericsson.imsi", "phone.imsi",
                "com.samsung.imsi", "com.siemens.IMSI", "IMSI"}, "");
        smsc = getProperty(new String[]{"wireless.messaging.sms.smsc"}, null);
        // The operator comes from the IMSI prefix; an IMSI that matches none of them leaves
        // operator as "".
        if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
            operator = "CMCC";
        } else if (imsi.startsWith("46001")) {
            operator = "CUCC";
        } else if (imsi.startsWith("46003")) {
            operator = "CTCC";
        }
        // Runs only after loadConfig (uid, sid) and the property reads (imei, imsi, platform) have
        // set their values.
        buildRequestParams();
        // Runs after loadConfig, so the saved rootIndex is checked against the roots actually
        // found.
        loadRoots();

        FontLoader.loadFonts();
        Images.loadImages();

        playlistScreen = new PlaylistScreen();
        lyricsScreen = new LyricsScreen();
        playerModule = new MusicPlayer();
        onlineListView = new OnlineListView();
        searchPage = new SearchPage();
        downloadManager = new DownloadManager();
        accountScreen = new AccountScreen();
        userInfoScreen = new UserInfoScreen();
        aboutScreen = new AboutScreen();
        orderScreen = new OrderScreen();
        // The splash stays at index 0, followed by the other screens in a fixed order.
        modules = new BaseCanvas[]{splash, playlistScreen, lyricsScreen, playerModule, onlineListView,
                searchPage, downloadManager, accountScreen, userInfoScreen, aboutScreen, orderScreen};

        // The download tasks first: the list view shows their count
        downloadManager.loadTasks();
        SongLists.loadSongs();
        userInfoScreen.loadUserInfo();
        searchPage.loadKeywords();

        // The network work runs on its own thread, so initialize returns without waiting for it.
        new StartupThread().start();
    }

    public static void release() {
        if (released) {
            return;
        }
        released = true;
        saveConfig();
        // Player errors are swallowed so the file, log and task saving below still run.
        try {
            if (playerModule != null) {
                playerModule.stopStreaming(true);
                playerModule.closeLocalPlayer();
            }
        } catch (Exception e) {
        }
        SongLists.closeListFile();
        FileStore.releaseFile();
        AppLog.saveLog();
        try {
            FileSystemRegistry.removeFileSystemListener(eventDispatcher);
        } catch (Throwable e) {
        }
        if (downloadManager != null) {
            downloadManager.saveTasks();
        }
    }

    public static void exitAppDirect() {
        release();
        displayCanvas.midlet.notifyDestroyed();
    }

    // 0: exit now; 1: ask first
    public static void exitApp(int mode) {
        // Any mode other than 0 or 1 does nothing.
        switch (mode) {
            case 0:
                exitAppDirect();
                break;
            case 1:
                new ConfirmExitThread().start();
                break;
        }
    }

    public static synchronized void saveConfig() {
        if (!configLoaded) {
            return;
        }
        XmlNode node = new XmlNode();
        node.setName("cfg");
        node.addNamedChild("uid", uid);
        node.addNamedChild("user", username);
        node.addNamedChild("pwd", password);
        node.addNamedChild("sid", sid);
        node.addNamedChild("mdn", phoneNumber);
        // Booleans are stored as "1" or "0", which is the form loadConfig compares against.
        node.addNamedChild("cmnet", useCmnet ? "1" : "0");
        node.addNamedChild("lrc", autoLrc ? "1" : "0");
        node.addNamedChild("pic", autoPic ? "1" : "0");
        node.addNamedChild("spic", showPic ? "1" : "0");
        node.addNamedChild("ss", saveStream ? "1" : "0");
        node.addNamedChild("vol", String.valueOf(volume));
        node.addNamedChild("mode", String.valueOf(MusicPlayer.playMode));
        node.addNamedChild("root", String.valueOf(rootIndex));
        KeyedRecordStore store = new KeyedRecordStore(storeName);
        store.saveRecord("config", Codec.encode(node));
        store.close();
    }

    private static synchronized void loadConfig() {
        // Set first, even when nothing can be read, so saveConfig works from here on.
        configLoaded = true;
        KeyedRecordStore store = new KeyedRecordStore(storeName);
        byte[] data = store.readRecord("config");
        store.close();
        if (data == null || data.length == 0) {
            // first start: direct connection unless a gateway is set
            useCmnet = gatewayAddress.length() == 0;
            return;
        }
        XmlNode node = Codec.decode(data);
        if (node == null) {
            return;
        }
        uid = node.getValueOrDefault("uid", "");
        username = node.getValueOrDefault("user", "");
        password = node.getValueOrDefault("pwd", "");
        sid = node.getValueOrDefault("sid", "");
        phoneNumber = node.getValueOrDefault("mdn", "");
        // Each default is the field's current value, so a missing key keeps what is already there.
        useCmnet = node.getValueOrDefault("cmnet", useCmnet ? "1" : "0").equals("1");
        autoLrc = node.getValueOrDefault("lrc", autoLrc ? "1" : "0").equals("1");
        autoPic = node.getValueOrDefault("pic", autoPic ? "1" : "0").equals("1");
        showPic = node.getValueOrDefault("spic", showPic ? "1" : "0").equals("1");
        saveStream = node.getValueOrDefault("ss", saveStream ? "1" : "0").equals("1");
        // All three are parsed in one try: a bad vol leaves mode and root unchanged as well.
        try {
            volume = Integer.parseInt(node.getValueOrDefault("vol", String.valueOf(volume)));
            MusicPlayer.playMode = Integer.parseInt(node.getValueOrDefault("mode", String.valueOf(MusicPlayer.playMode)));
            rootIndex = Integer.parseInt(node.getValueOrDefault("root", String.valueOf(rootIndex)));
        } catch (Exception e) {
        }
    }

    // Reads the service info once: module URLs, SMS numbers, charge flag, update prompt
    public static boolean checkServiceInfo() {
        // Checked again inside the lock, so a caller that waited returns without sending a second
        // request.
        if (serviceChecked) {
            return true;
        }
        synchronized (serviceLock) {
            if (serviceChecked) {
                return true;
            }
            try {
                XmlNode request = new XmlNode();
                request.setName("c");
                request.addNamedChild("k", "serviceinfo");
                request.addNamedChild("v", VERSION);
                request.addNamedChild("ch", channelCode);
                request.addNamedChild("pf", platform);
                request.attributes = requestParams;
                // not request(): that checks the service info again
                byte[] raw = new HttpFetcher().requestInternal(ServerConfig.serviceUrl, Codec.encode(request), true);
                byte[] payload;
                // A first byte of 0 means plain data follows and 1 means gzip data follows, and in
                // both cases that byte is stripped. Any other first byte means no prefix: the data
                // is decompressed only if it starts with the gzip signature (31, 139). For
                // example, {1, 31, 139, ...} loses its first byte and is then decompressed.
                if (raw[0] != 0 && raw[0] != 1) {
                    if ((raw[0] & 0xFF) == 31 && (raw[1] & 0xFF) == 139) {
                        payload = GzipUtil.decompress(raw);
                    } else {
                        payload = raw;
                    }
                } else {
                    payload = new byte[raw.length - 1];
                    System.arraycopy(raw, 1, payload, 0, payload.length);
                    if (raw[0] == 1) {
                        payload = GzipUtil.decompress(payload);
                    }
                }
                XmlNode response = Codec.decode(payload);
                // Stays false on any failure, so a later call tries again.
                serviceChecked = response != null && ServerConfig.handleResponse(response);
            } catch (Exception e) {
                serviceChecked = false;
            }
            return serviceChecked;
        }
    }

    // Name/value pairs that go on the root of every request
    public static void buildRequestParams() {
        // Null values are sent as "", so every pair always has a string.
        requestParams = new String[][]{
                {"uid", text(uid)},
                {"sid", text(sid)},
                {"imei", text(imei)},
                {"imsi", text(imsi)},
                {"platform", text(platform)},
                {"channel", text(channelCode)},
                {"version", VERSION}};
    }

    public static void loadRoots() {
        Vector found = new Vector();
        try {
            // Roots are listed only when the FileConnection version property exists; on any error
            // the list stays empty.
            if (System.getProperty("microedition.io.file.FileConnection.version") != null) {
                Enumeration roots = FileSystemRegistry.listRoots();
                while (roots.hasMoreElements()) {
                    String root = (String) roots.nextElement();
                    if (!root.endsWith("/")) {
                        root = new StringBuffer().append(root).append("/").toString();
                    }
                    found.addElement(new StringBuffer().append("file:///").append(root).toString());
                }
            }
        } catch (Throwable e) {
        }
        String[] paths = new String[found.size()];
        found.copyInto(paths);
        rootPaths = paths;
        // index 0 is the phone memory; without a saved choice take the last root (the card, if any)
        if (rootIndex < 0 || rootIndex >= paths.length) {
            // Two roots with a saved index of 5 give 1; no roots give -1, which the next check
            // turns into 0, and fileSystemAvailable becomes false.
            rootIndex = paths.length - 1;
        }
        if (rootIndex < 0) {
            rootIndex = 0;
        }
        fileSystemAvailable = paths.length > 0;
    }

    // "1988-8-8", optionally followed by " H:m[:s]"
    public static long parseDateToMillis(String date) {
        // "2010-3-15 8:05" gives 15 March 2010, 08:05:00.000 in the default time zone; a missing
        // dash or colon makes substring or parseInt throw to the caller.
        String s = date.trim();
        int dash1 = s.indexOf('-');
        int dash2 = s.indexOf('-', dash1 + 1);
        int space = s.indexOf(' ', dash2 + 1);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, Integer.parseInt(s.substring(0, dash1).trim()));
        // Calendar months start at 0, so 1 is subtracted.
        calendar.set(Calendar.MONTH, Integer.parseInt(s.substring(dash1 + 1, dash2).trim()) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt((space < 0 ? s.substring(dash2 + 1) : s.substring(dash2 + 1, space)).trim()));
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (space >= 0) {
            String time = s.substring(space + 1).trim();
            int colon1 = time.indexOf(':');
            int colon2 = time.indexOf(':', colon1 + 1);
            hour = Integer.parseInt(time.substring(0, colon1).trim());
            // With one colon there is no seconds part, and second stays 0.
            if (colon2 < 0) {
                minute = Integer.parseInt(time.substring(colon1 + 1).trim());
            } else {
                minute = Integer.parseInt(time.substring(colon1 + 1, colon2).trim());
                second = Integer.parseInt(time.substring(colon2 + 1).trim());
            }
        }
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }

    public static String formatDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // No zero padding, so 5 March 2010 becomes "2010-3-5", the shape parseDateToMillis reads.
        return new StringBuffer().append(calendar.get(Calendar.YEAR)).append("-")
                .append(calendar.get(Calendar.MONTH) + 1).append("-")
                .append(calendar.get(Calendar.DAY_OF_MONTH)).toString();
    }

    private static String getProperty(String[] keys, String fallback) {
        for (int i = 0; i < keys.length; i++) {
            // A key whose lookup throws is skipped, and the next one is tried.
            try {
                String value = System.getProperty(keys[i]);
                if (value != null && value.trim().length() > 0) {
                    return value.trim();
                }
            } catch (Exception e) {
            }
        }
        return fallback;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    // Service info (connection check, update prompt), then the homepage
    private static final class StartupThread extends Thread {
        public final void run() {
            checkServiceInfo();
            // The homepage loads even if the service check failed.
            onlineListView.loadHomepage();
        }
    }
}

/*
 * Stand-in (not part of the MIDlet): one small HTTP server on the loopback address in place of every server
 * the program talks to - service info, users, online lists, search, lyrics, cloud lists, charging (a billing
 * stand-in that answers unpaid), log upload, the cover image proxy, song streams and downloads, and the WAP
 * ringtone pages, and the SMS centre for the service's numbers. It also answers as the WAP gateway: a request
 * carrying X-Online-Host is served by its path.
 *
 * Start: java stubs.server.StandInServer [--port 8080] [--data DIR] [--catalog FILE]
 *        (or system properties standin.port, standin.data, standin.catalog, standin.gzip, standin.chargflag,
 *        standin.update: 0 offers an optional upgrade in the service info, 1 a forced one;
 *        standin.rate: bytes a second for file answers, read at each request, so that a test sees a download under way;
 *        sms.record: the phone's SMS record, where the service's messages to the phone are written)
 *
 * URL layout (the host of every URL given out is the Host header of the request that asked):
 *   POST any path           program request: UTF-8 XML <c uid=".." sid=".."><k>operation</k>...</c>,
 *                           dispatched on k; k=serviceinfo (or an unknown k posted to /serviceinfo/) is the
 *                           service info. Answer: UTF-8 XML <rsp><srsh><sc>OK</sc></srsh>...</rsp>.
 *                           Compressed answers (byte 0x01 + gzip) when asked: request header
 *                           "X-StandIn-Gzip: 1" or query "gz=1" ("2" = a bare gzip stream), or
 *                           -Dstandin.gzip=true for every answer.
 *   POST /log/rtl, /log/nrtl   raw log text, appended to logs.txt; answers "OK"
 *   POST /sms?from=..&to=..    the SMS centre: the UTF-8 text of a message the phone (from) sends. A message to
 *                              one of the service's numbers (service sms, "send,reply") is the service's
 *                              (Accounts.sms), whose answer goes back to the phone; any other number: 404.
 *                              A message to the phone is a line "received from <number><TAB>text" in the
 *                              phone's SMS record (system property sms.record, as the SMS stand-in's).
 *   GET  / , /serviceinfo/     the connection probe (200)
 *   GET  /imageproxynew/scaleImage?url=/cover/<id>.png&w=..&h=..   cover PNG (also GET /cover/<id>.png?w=..)
 *   GET  /icons/<name>.png     list icon PNG (40x40)
 *   GET  /media/<id>.aac?seg=0|2   song stream: the AAC trial stream (free; seg=0 counts a play)
 *   GET  /dl/<id>.mp3?tk=..    song download (128 kbit/s MP3), only with the token of a paid order;
 *                              Range gives 206
 *   GET  /rt/<ring id>.mid|.mp3    ringtone file (free)
 *   GET  /wap/ring?ProductID=R..   WML card of a ringtone; /wap/ring/get?ProductID=R.. the card whose
 *                                  title is the ringtone file's URL
 *   GET  /pay?sessionid=..&songid=..&ctid=..   the web payment stand-in page (records an unpaid order)
 * Data folder: users.xml, lists-<uid>.xml, orders.xml, stats.xml, logs.txt.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class StandInServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final File dataDir;
    private final Catalog catalog;
    private final Accounts accounts;
    private final Music music;
    private final Sync sync;
    private final Billing billing;
    private final boolean gzipAll;
    private final Map<String, byte[]> mediaCache = new HashMap<String, byte[]>();

    private StandInServer(int port, File dataDir, File catalogFile) throws Exception {
        System.setProperty("java.awt.headless", "true");
        if (!dataDir.isDirectory() && !dataDir.mkdirs()) {
            throw new IOException("cannot make the data folder " + dataDir);
        }
        this.dataDir = dataDir;
        catalog = Catalog.load(catalogFile);
        accounts = new Accounts(dataDir);
        music = new Music(catalog, dataDir);
        sync = new Sync(catalog, dataDir);
        billing = new Billing(catalog, dataDir);
        gzipAll = Boolean.getBoolean("standin.gzip");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex);
                } catch (IOException e) {
                    // the phone closed the connection early (a stream's seg=2 beacon, a cancelled download)
                } catch (Exception e) {
                    System.err.println("stand-in server: " + ex.getRequestURI() + ": " + e);
                    try {
                        send(ex, 500, "text/plain; charset=utf-8", ("error: " + e).getBytes(StandardCharsets.UTF_8));
                    } catch (IOException ignored) {
                        // the answer was already under way
                    }
                } finally {
                    ex.close();
                }
            }
        });
        http.start();
    }

    // ---- the API for tests ----

    /** Starts a server on the loopback address (port 0 = a free port) keeping its data in dataDir. */
    public static StandInServer start(int port, File dataDir) throws Exception {
        String cat = System.getProperty("standin.catalog");
        return new StandInServer(port, dataDir, cat == null || cat.length() == 0 ? null : new File(cat));
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The billing hook: marks an order paid (the only way an order is ever paid). False if unknown. */
    public boolean markPaid(String orderId) {
        return billing.markPaid(orderId);
    }

    /** The id of the newest order of the named user for the song, or null (read only). */
    public String findOrder(String userName, String songId) {
        Node u = accounts.byName(userName);
        return u == null ? null : billing.findOrder(u.text("uid"), songId);
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("standin.port", 8080).intValue();
        String data = System.getProperty("standin.data", "standin-data");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--data")) {
                data = args[i + 1];
            } else if (args[i].equals("--catalog")) {
                System.setProperty("standin.catalog", args[i + 1]);
            } else {
                throw new IllegalArgumentException("usage: StandInServer [--port N] [--data DIR] [--catalog FILE]");
            }
        }
        StandInServer s = start(port, new File(data));
        System.out.println("stand-in server on " + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + s.getPort() + ", data in " + new File(data).getAbsolutePath());
        Thread.currentThread().join();
    }

    // ---- answers ----

    /** An answer with the given status text (OK or a message the program shows). */
    static Node answer(String sc) {
        Node rsp = new Node("rsp");
        rsp.add("srsh").put("sc", sc);
        return rsp;
    }

    // ---- routing ----

    private void serve(HttpExchange ex) throws Exception {
        String method = ex.getRequestMethod().toUpperCase();
        String path = ex.getRequestURI().getRawPath();
        if (path == null || path.length() == 0) {
            path = "/";
        }
        while (path.contains("//")) {
            path = path.replace("//", "/");
        }
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.trim().length() == 0) {
            host = InetAddress.getLoopbackAddress().getHostAddress() + ":" + getPort();
        }
        String base = "http://" + host.trim();
        byte[] body = readAll(ex.getRequestBody());

        if (method.equals("POST")) {
            if (path.equals("/sms")) {
                if (!Arrays.asList(serviceNumbers()).contains(query.get("to"))) {
                    send(ex, 404, "text/plain", new byte[0]);
                    return;
                }
                String from = query.containsKey("from") ? query.get("from") : "";
                deliver(query.get("to"), accounts.sms(from, new String(body, StandardCharsets.UTF_8)));
                send(ex, 200, "text/plain; charset=utf-8", "OK".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("/log/")) {
                appendLog(path.substring(5), body);
                send(ex, 200, "text/plain; charset=utf-8", "OK".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Node rsp = api(body, path, base);
            int gz = 0;
            String h = ex.getRequestHeaders().getFirst("X-StandIn-Gzip");
            String flag = h != null ? h.trim() : query.get("gz");
            if ("1".equals(flag) || (flag == null && gzipAll)) {
                gz = 1;
            } else if ("2".equals(flag)) {
                gz = 2;
            }
            byte[] xml = rsp.toBytes();
            if (gz > 0) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                if (gz == 1) {
                    out.write(1);
                }
                GZIPOutputStream z = new GZIPOutputStream(out);
                z.write(xml);
                z.close();
                xml = out.toByteArray();
            }
            send(ex, 200, gz > 0 ? "application/octet-stream" : "text/xml; charset=utf-8", xml);
            return;
        }
        if (!method.equals("GET") && !method.equals("HEAD")) {
            send(ex, 405, "text/plain", new byte[0]);
            return;
        }
        Matcher m;
        if (path.equals("/") || path.equals("/serviceinfo") || path.equals("/serviceinfo/")) {
            send(ex, 200, "text/plain; charset=utf-8",
                    "stand-in service info: POST the request here".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/imageproxynew/scaleImage")) {
            String key = query.containsKey("url") ? query.get("url") : "";
            Matcher k = Pattern.compile("([A-Za-z0-9_]+)\\.(png|jpg)").matcher(key.substring(key.lastIndexOf('/') + 1));
            if (!k.matches() || catalog.song(k.group(1)) == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "image/png", cover(k.group(1), query));
            }
        } else if ((m = Pattern.compile("/cover/([A-Za-z0-9_]+)\\.png").matcher(path)).matches()
                && catalog.song(m.group(1)) != null) {
            send(ex, 200, "image/png", cover(m.group(1), query));
        } else if ((m = Pattern.compile("/icons/([A-Za-z0-9_]+)\\.png").matcher(path)).matches()) {
            send(ex, 200, "image/png", Media.png("icon-" + m.group(1), 40, 40, false));
        } else if ((m = Pattern.compile("/media/([A-Za-z0-9_]+)\\.aac").matcher(path)).matches()
                && catalog.song(m.group(1)) != null) {
            Catalog.Song s = catalog.song(m.group(1));
            if ("0".equals(query.get("seg"))) {
                music.countPlay(s.id);
            }
            sendRange(ex, "audio/aac", media("trial-" + s.id, () -> Media.aac(s.duration)));
        } else if ((m = Pattern.compile("/dl/([A-Za-z0-9_]+)\\.mp3").matcher(path)).matches()
                && catalog.song(m.group(1)) != null) {
            Catalog.Song s = catalog.song(m.group(1));
            if (!billing.mayDownload(s.id, query.get("tk"))) {
                send(ex, 403, "text/plain; charset=utf-8", "not paid".getBytes(StandardCharsets.UTF_8));
            } else {
                sendRange(ex, "audio/mpeg", media("song-" + s.id, () -> Media.mp3(s.duration)));
            }
        } else if ((m = Pattern.compile("/rt/([A-Za-z0-9_]+)\\.(mid|mp3)").matcher(path)).matches()
                && catalog.rings.containsKey(m.group(1))
                && catalog.rings.get(m.group(1)).type.equals(m.group(2))) {
            Catalog.Ring r = catalog.rings.get(m.group(1));
            sendRange(ex, r.type.equals("mid") ? "audio/midi" : "audio/mpeg", media("ring-" + r.id,
                    () -> r.type.equals("mid") ? Media.midi(r.id, r.title, r.duration) : Media.mp3(r.duration)));
        } else if (path.equals("/wap/ring") || path.equals("/wap/ring/get")) {
            String id = query.containsKey("ProductID") ? query.get("ProductID") : "";
            send(ex, 200, "text/vnd.wap.wml; charset=utf-8",
                    music.wml(path, id, base).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/pay")) {
            Node req = new Node("c");
            req.attrs.put("sid", query.containsKey("sessionid") ? query.get("sessionid") : "");
            String page = billing.payPage(accounts.bySession(req), query.get("songid"),
                    query.containsKey("ctid") ? query.get("ctid") : "");
            send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", ("no such page: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A program request: parsed, dispatched on k. */
    private Node api(byte[] body, String path, String base) {
        Node req;
        try {
            req = Node.parse(unwrap(body), true);
        } catch (Exception e) {
            return answer("ERR:请求格式错误");
        }
        String k = req.text("k").trim();
        boolean serviceInfoPath = path.equals("/serviceinfo") || path.equals("/serviceinfo/");
        if (k.equals("serviceinfo")) {
            return serviceInfo(base);
        }
        if (k.equals("login") || k.equals("reg")) {
            return accounts.login(req, k.equals("reg"));
        }
        if (k.equals("resetpasswd")) {
            return accounts.resetPassword(req, serviceNumbers()[0]);
        }
        if (k.equals("onlinemusic")) {
            return music.list(req, base);
        }
        if (k.equals("search")) {
            return music.search(req, base);
        }
        if (k.equals("lyric")) {
            return music.lyric(req);
        }
        if (k.equals("whois") || k.equals("iam") || k.equals("changepasswd") || k.equals("syncmusic")
                || k.equals("auth") || k.equals("order") || k.equals("smsn")) {
            Node user = accounts.bySession(req);
            if (user == null) {
                Node rsp = answer("ERR:请先登录");
                return k.equals("auth") || k.equals("smsn") ? rsp.put("r", "1") : rsp;
            }
            if (k.equals("whois")) {
                return accounts.whois(user);
            } else if (k.equals("iam")) {
                return accounts.iam(user, req);
            } else if (k.equals("changepasswd")) {
                return accounts.changePassword(user, req);
            } else if (k.equals("syncmusic")) {
                return sync.sync(user, req);
            } else if (k.equals("auth")) {
                return billing.auth(user, req, base);
            } else if (k.equals("order")) {
                return billing.order(user, req);
            } else {
                return billing.smsn(user);
            }
        }
        if (serviceInfoPath) {
            return serviceInfo(base);
        }
        return answer("ERR:unknown k " + k);
    }

    /** The service info: SMS numbers, every module URL (all on this server), the charge flag; an upgrade offer
     * only when standin.update is set. */
    private Node serviceInfo(String base) {
        Node rsp = answer("OK");
        rsp.add("sms").put("sd", catalog.service.text("sms").trim());
        Node mus = rsp.add("mus");
        String[][] modules = {
            {"DuomiMUSIC", "/duomimusic/action.do"}, {"DuomiSEARCH", "/duomimusic/action.do"},
            {"DuomiLYRIC", "/duomimusic/action.do"}, {"DuomiSYNC", "/duomimusic/action.do"},
            {"DuomiUSER", "/duomiuser/action.do"}, {"DuomiCHARGFE", "/chargefe/"},
            {"IPX", "/imageproxynew/scaleImage?url="}, {"MUP", ""}, {"DMUP", ""},
            {"DuomiRTL", "/log/rtl"}, {"DuomiNRTL", "/log/nrtl"}};
        for (String[] md : modules) {
            mus.add("md").put("mn", md[0]).put("url", base + md[1]);
        }
        String update = System.getProperty("standin.update");
        if (update != null && update.trim().length() > 0) {
            rsp.add("upd").put("fce", update.trim()).put("des", "发现新版本，是否升级？").put("url", base + "/");
        }
        String flag = System.getProperty("standin.chargflag");
        rsp.add("charg").put("chargflag", flag != null ? flag.trim() : catalog.service.text("chargflag").trim());
        return rsp;
    }

    /** The service's SMS numbers (service sms: "send number,reply number"). */
    private String[] serviceNumbers() {
        return catalog.service.text("sms").trim().split("\\s*,\\s*");
    }

    /** Request bodies may carry the same framing as answers: 0x00 + XML, 0x01 + gzip, or a gzip stream. */
    private static byte[] unwrap(byte[] body) throws IOException {
        if (body.length > 0 && (body[0] == 0 || body[0] == 1)) {
            byte[] rest = new byte[body.length - 1];
            System.arraycopy(body, 1, rest, 0, rest.length);
            return body[0] == 1 ? gunzip(rest) : rest;
        }
        if (body.length > 1 && (body[0] & 0xFF) == 0x1F && (body[1] & 0xFF) == 0x8B) {
            return gunzip(body);
        }
        return body;
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        return readAll(new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(data)));
    }

    private synchronized void appendLog(String kind, byte[] body) {
        if (body.length == 0) {
            return;
        }
        String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        StringBuilder sb = new StringBuilder();
        for (String line : new String(body, StandardCharsets.UTF_8).split("\n")) {
            if (line.trim().length() > 0) {
                sb.append(stamp).append('\t').append(kind).append('\t').append(line.trim()).append('\n');
            }
        }
        try {
            OutputStream out = new FileOutputStream(new File(dataDir, "logs.txt"), true);
            try {
                out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            System.err.println("stand-in server: cannot write logs.txt: " + e);
        }
    }

    /** A text message from the service's number to the phone, recorded where the phone's user reads it. */
    static synchronized void deliver(String from, String text) {
        try {
            OutputStream out = new FileOutputStream(System.getProperty("sms.record", "sms.txt"), true);
            try {
                out.write(("received from " + from + "\t" + text + "\n").getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            System.err.println("stand-in server: cannot write the SMS record: " + e);
        }
    }

    private byte[] cover(String songId, Map<String, String> query) {
        int w = clamp(Music.toInt(query.containsKey("w") ? query.get("w") : "", 240));
        int h = clamp(Music.toInt(query.containsKey("h") ? query.get("h") : "", w));
        return Media.png("cover-" + songId, w, h, true);
    }

    private static int clamp(int v) {
        return Math.max(16, Math.min(480, v));
    }

    /** The media file cached under the key, made once. */
    private byte[] media(String key, Supplier<byte[]> make) {
        synchronized (mediaCache) {
            byte[] b = mediaCache.get(key);
            if (b == null) {
                b = make.get();
                mediaCache.put(key, b);
            }
            return b;
        }
    }

    // ---- HTTP helpers ----

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /** A file answer with Range support: "bytes=a-" or "bytes=a-b" gives 206 and Content-Range. */
    private static void sendRange(HttpExchange ex, String type, byte[] data) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null) {
            sendSlowly(ex, 200, type, data);
            return;
        }
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        if (!m.matches()) {
            sendSlowly(ex, 200, type, data);
            return;
        }
        long from = Long.parseLong(m.group(1));
        long to = m.group(2).length() > 0 ? Long.parseLong(m.group(2)) : data.length - 1;
        if (from >= data.length || to < from) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        to = Math.min(to, data.length - 1);
        byte[] part = new byte[(int) (to - from + 1)];
        System.arraycopy(data, (int) from, part, 0, part.length);
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        sendSlowly(ex, 206, type, part);
    }

    /** A file answer at the rate set by standin.rate (bytes a second), or at once when it is not set. */
    private static void sendSlowly(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        int rate = Integer.getInteger("standin.rate", 0).intValue();
        if (rate <= 0 || body.length == 0 || ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
            send(ex, code, type, body);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        int step = Math.max(1, rate / 10);
        for (int pos = 0; pos < body.length; pos += step) {
            out.write(body, pos, Math.min(step, body.length - pos));
            out.flush();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (raw == null) {
            return q;
        }
        // the image proxy's url= value is not encoded and ends at "&w="
        int u = raw.indexOf("url=");
        if (u >= 0 && (u == 0 || raw.charAt(u - 1) == '&')) {
            int end = raw.indexOf("&w=", u);
            q.put("url", URLDecoder.decode(raw.substring(u + 4, end < 0 ? raw.length() : end), "UTF-8"));
            raw = raw.substring(0, u) + (end < 0 ? "" : raw.substring(end + 1));
        }
        for (String p : raw.split("&")) {
            int eq = p.indexOf('=');
            if (p.length() > 0) {
                String key = URLDecoder.decode(eq < 0 ? p : p.substring(0, eq), "UTF-8");
                if (!q.containsKey(key)) {
                    q.put(key, eq < 0 ? "" : URLDecoder.decode(p.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }
}

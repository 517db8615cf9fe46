/*
 * Stand-in (not part of the MIDlet): a billing stand-in for the charge server (k = auth, order, smsn) and
 * the web payment page, in place of the original charging front end. It takes no money and never settles
 * an order by itself: an order is paid only when a test calls StandInServer.markPaid. Orders are kept in
 * orders.xml in the server's data folder.
 */
package stubs.server;

import java.io.File;
import java.security.SecureRandom;
import java.util.List;

final class Billing {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final Catalog catalog;
    private final File file;
    private final Node orders;

    Billing(Catalog catalog, File dataDir) {
        this.catalog = catalog;
        file = new File(dataDir, "orders.xml");
        orders = Node.load(file, "orders");
    }

    /**
     * c{ t, s (song id), m, [smsc] }. Paid (an order of this user for this song was marked paid): r=0 and
     * u/n{desc, url, type} with the download URL. Otherwise r=-1 and ctp{ctpid, desc, ct*{ctid, desc,
     * pay{sms{sm{no, text}} | thirdp{url}}}}.
     */
    synchronized Node auth(Node user, Node req, String base) {
        Catalog.Song s = catalog.song(req.text("s"));
        if (s == null) {
            return StandInServer.answer("ERR:歌曲不存在");
        }
        if (s.price <= 0) {
            return StandInServer.answer("ERR:该歌曲暂不提供下载");
        }
        Node paid = paidOrder(user.text("uid"), s.id);
        if (paid != null) {
            Node rsp = StandInServer.answer("OK").put("r", "0");
            rsp.add("u").add("n").put("desc", "下载(128K)")
                    .put("url", base + "/dl/" + s.id + ".mp3?tk=" + paid.text("tk")).put("type", "mp3");
            return rsp;
        }
        Node rsp = StandInServer.answer("OK").put("r", "-1");
        Node ctp = rsp.add("ctp");
        ctp.put("ctpid", "CTP-" + s.id)
                .put("desc", "下载《" + s.title + "》需支付" + s.price + "元,费用由运营商代收。");
        Node sms = ctp.add("ct").put("ctid", "C1").put("desc", "短信支付" + s.price + "元")
                .add("pay").add("sms");
        sms.add("sm").put("no", catalog.service.text("paysms").trim())
                .put("text", "DM " + s.id + " " + user.text("uid"));
        ctp.add("ct").put("ctid", "C2").put("desc", "网页支付" + s.price + "元")
                .add("pay").add("thirdp").put("url", base + "/pay");
        return rsp;
    }

    /** c{ ctpid, ctid, songid }: a new unpaid order; answers its id in oid. */
    synchronized Node order(Node user, Node req) {
        Catalog.Song s = catalog.song(req.text("songid"));
        String ctid = req.text("ctid").trim();
        if (s == null || s.price <= 0) {
            return StandInServer.answer("ERR:歌曲不存在");
        }
        if (!ctid.equals("C1") && !ctid.equals("C2")) {
            return StandInServer.answer("ERR:计费方式不存在");
        }
        Node o = newOrder(user.text("uid"), s.id, ctid);
        return StandInServer.answer("OK").put("oid", o.text("oid"));
    }

    /**
     * c{ oid = RSA block of "oid=..." }: the block cannot be read here (no key is made for it), so the
     * user's orders answer: r=0 once for each order marked paid (oldest first), else r=1 (not settled).
     */
    synchronized Node smsn(Node user) {
        for (Node o : orders.all("o")) {
            if (o.text("uid").equals(user.text("uid")) && o.text("paid").equals("1")
                    && !o.text("told").equals("1")) {
                o.set("told", "1");
                orders.save(file);
                return StandInServer.answer("OK").put("r", "0");
            }
        }
        return StandInServer.answer("OK").put("r", "1");
    }

    /** The web payment page (the program opens it in the phone's browser): it records an order, takes nothing. */
    synchronized String payPage(Node user, String songId, String ctid) {
        Catalog.Song s = catalog.song(songId);
        String body;
        if (user == null) {
            body = "<p>会话无效,请在客户端重新登录。</p>";
        } else if (s == null || s.price <= 0) {
            body = "<p>歌曲不存在。</p>";
        } else {
            Node o = newOrder(user.text("uid"), s.id, ctid.length() > 0 ? ctid : "C2");
            body = "<p>订单 " + Node.escape(o.text("oid")) + ": 《" + Node.escape(s.title) + "》 " + s.price
                    + "元。</p><p>这是计费服务的替身页面,不收取任何费用,订单保持未支付状态。</p>";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>支付</title></head><body>"
                + "<h1>网页支付</h1>" + body + "</body></html>";
    }

    private Node newOrder(String uid, String songId, String ctid) {
        int next = orders.intAttr("next", 1);
        orders.attrs.put("next", String.valueOf(next + 1));
        Node o = orders.add("o");
        o.put("oid", "DM" + System.currentTimeMillis() / 1000 + "-" + next).put("uid", uid).put("song", songId)
                .put("ctid", ctid).put("paid", "0").put("told", "0").put("tk", "");
        orders.save(file);
        return o;
    }

    private Node paidOrder(String uid, String songId) {
        for (Node o : orders.all("o")) {
            if (o.text("uid").equals(uid) && o.text("song").equals(songId) && o.text("paid").equals("1")) {
                return o;
            }
        }
        return null;
    }

    /** The test hook: marks an order paid and gives it a download token. False when there is no such order. */
    synchronized boolean markPaid(String orderId) {
        for (Node o : orders.all("o")) {
            if (o.text("oid").equals(orderId)) {
                if (!o.text("paid").equals("1")) {
                    byte[] b = new byte[8];
                    RANDOM.nextBytes(b);
                    o.set("paid", "1").set("tk", Accounts.hex(b));
                    orders.save(file);
                }
                return true;
            }
        }
        return false;
    }

    /** The newest order of a user (by account name's uid) for a song, or null. */
    synchronized String findOrder(String uid, String songId) {
        List<Node> all = orders.all("o");
        for (int i = all.size() - 1; i >= 0; i--) {
            Node o = all.get(i);
            if (o.text("uid").equals(uid) && o.text("song").equals(songId)) {
                return o.text("oid");
            }
        }
        return null;
    }

    /** True when the token belongs to a paid order for the song. */
    synchronized boolean mayDownload(String songId, String token) {
        if (token == null || token.length() == 0) {
            return false;
        }
        for (Node o : orders.all("o")) {
            if (o.text("song").equals(songId) && o.text("paid").equals("1") && o.text("tk").equals(token)) {
                return true;
            }
        }
        return false;
    }
}

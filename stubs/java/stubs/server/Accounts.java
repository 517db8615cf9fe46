/*
 * Stand-in (not part of the MIDlet): the user server of the stand-in (k = login, reg, whois, iam,
 * changepasswd, resetpasswd, and the text messages the phone sends to the service's numbers), in place of
 * the original user service. Users are kept in users.xml in the server's data folder; passwords are kept as
 * MD5 hex only.
 */
package stubs.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Accounts {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final File file;
    private final Node users;

    Accounts(File dataDir) {
        file = new File(dataDir, "users.xml");
        users = Node.load(file, "users");
    }

    /** The user whose session the request's root attributes name (sid, and uid when given), or null. */
    synchronized Node bySession(Node req) {
        String sid = req.attr("sid").trim();
        String uid = req.attr("uid").trim();
        if (sid.length() == 0) {
            return null;
        }
        for (Node u : users.all("u")) {
            if (u.text("sid").equals(sid) && (uid.length() == 0 || u.text("uid").equals(uid))) {
                return u;
            }
        }
        return null;
    }

    synchronized Node byName(String name) {
        for (Node u : users.all("u")) {
            if (u.text("un").equals(name)) {
                return u;
            }
        }
        return null;
    }

    synchronized Node byUid(String uid) {
        for (Node u : users.all("u")) {
            if (u.text("uid").equals(uid)) {
                return u;
            }
        }
        return null;
    }

    /** k=login (un, pw): a name not seen before is registered with the password given. k=reg registers only. */
    synchronized Node login(Node req, boolean registerOnly) {
        String name = req.text("un").trim();
        String pw = req.text("pw");
        if (name.length() == 0 || pw.length() == 0) {
            return StandInServer.answer("请输入用户名和密码");
        }
        Node u = byName(name);
        if (u == null) {
            if (name.length() > 20) {
                return StandInServer.answer("用户名不能超过20个字符");
            }
            if (!validPassword(pw)) {
                return StandInServer.answer("密码须为6-16位英文或数字");
            }
            u = users.add("u");
            int next = users.intAttr("next", 10001);
            users.attrs.put("next", String.valueOf(next + 1));
            u.put("uid", next).put("un", name).put("pw", md5(pw)).put("sid", newSid())
                    .put("gen", "0").put("bir", "1988-8-8").put("nm", name).put("sig", "")
                    .put("mdn", "").put("em", "").put("dit", "").put("imei", "").put("imsi", "");
        } else if (registerOnly) {
            return StandInServer.answer("用户名已存在");
        } else if (!u.text("pw").equals(md5(pw))) {
            return StandInServer.answer("密码错误");
        }
        remember(u, req);
        users.save(file);
        Node rsp = StandInServer.answer("OK");
        rsp.put("uid", u.text("uid")).put("sid", u.text("sid")).put("un", u.text("un")).put("nm", u.text("nm"));
        return rsp;
    }

    /** Binds the handset (imei / imsi from the root attributes or the children) to the user. */
    private static void remember(Node u, Node req) {
        String imei = req.text("imei").length() > 0 ? req.text("imei") : req.attr("imei");
        String imsi = req.text("imsi").length() > 0 ? req.text("imsi") : req.attr("imsi");
        if (imei.trim().length() > 0) {
            u.set("imei", imei.trim());
        }
        if (imsi.trim().length() > 0) {
            u.set("imsi", imsi.trim());
        }
    }

    synchronized Node whois(Node u) {
        Node rsp = StandInServer.answer("OK");
        Node who = rsp.add("who");
        who.put("gen", u.text("gen")).put("bir", u.text("bir")).put("nm", u.text("nm"))
                .put("mdn", u.text("mdn")).put("em", u.text("em")).put("user", u.text("un"))
                .put("dit", u.text("dit")).put("sig", u.text("sig"));
        return rsp;
    }

    /** k=iam: who{gen, bir, nm, sig}. */
    synchronized Node iam(Node u, Node req) {
        Node who = req.child("who");
        if (who == null) {
            return StandInServer.answer("缺少资料");
        }
        String nm = who.text("nm").trim();
        String gen = who.text("gen").trim();
        String bir = who.text("bir").trim();
        String sig = who.text("sig");
        if (nm.length() < 2) {
            return StandInServer.answer("昵称长度小于2个字符");
        }
        if (nm.length() > 10) {
            return StandInServer.answer("昵称不能超过10个字符");
        }
        if (sig.length() > 80) {
            return StandInServer.answer("签名不能超过80个字符");
        }
        if (!gen.equals("0") && !gen.equals("1")) {
            return StandInServer.answer("性别有误");
        }
        if (bir.length() > 0 && !bir.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
            return StandInServer.answer("生日格式有误");
        }
        u.set("nm", nm);
        u.set("gen", gen);
        if (bir.length() > 0) {
            u.set("bir", bir);
        }
        u.set("sig", sig);
        users.save(file);
        return StandInServer.answer("OK");
    }

    /**
     * k=changepasswd: cpc = hex of DES/ECB/PKCS5 over UTF-8 "newpwd=" + new password, key = the first 8
     * characters of the lowercase MD5 hex of the old password. Answers a new sid.
     */
    synchronized Node changePassword(Node u, Node req) {
        String plain;
        try {
            byte[] key = u.text("pw").substring(0, 8).getBytes(StandardCharsets.US_ASCII);
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
            plain = new String(c.doFinal(unhex(req.text("cpc").trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            plain = "";
        }
        if (!plain.startsWith("newpwd=")) {
            return StandInServer.answer("原密码错误");
        }
        String pw = plain.substring(7);
        if (!validPassword(pw)) {
            return StandInServer.answer("密码只能为6-16位英文和数字");
        }
        u.set("pw", md5(pw));
        u.set("sid", newSid());
        remember(u, req);
        users.save(file);
        return StandInServer.answer("OK").put("sid", u.text("sid"));
    }

    /**
     * k=resetpasswd, tp=s: the first request (no who) lists the accounts bound to this handset (imei / imsi
     * seen at login) as rfus/refu{um, uid}; the second (who = uid) answers ssf = 1: recovery goes on by the
     * SMS the program then sends (see sms). When the account's number is bound it answers ssf = 0 and the
     * service sends the new password from its number (serviceNumber) to that number at once.
     */
    synchronized Node resetPassword(Node req, String serviceNumber) {
        String imei = req.text("imei").length() > 0 ? req.text("imei") : req.attr("imei");
        String imsi = req.text("imsi").length() > 0 ? req.text("imsi") : req.attr("imsi");
        List<Node> bound = new ArrayList<Node>();
        for (Node u : users.all("u")) {
            if ((imei.trim().length() > 0 && u.text("imei").equals(imei.trim()))
                    || (imsi.trim().length() > 0 && u.text("imsi").equals(imsi.trim()))) {
                bound.add(u);
            }
        }
        if (bound.isEmpty()) {
            return StandInServer.answer("本机没有绑定的帐号,无法找回密码");
        }
        String who = req.text("who").trim();
        if (who.length() == 0) {
            Node rsp = StandInServer.answer("OK");
            Node rfus = rsp.add("rfus");
            for (Node u : bound) {
                rfus.add("refu").put("um", u.text("un")).put("uid", u.text("uid"));
            }
            return rsp;
        }
        for (Node u : bound) {
            if (u.text("uid").equals(who)) {
                if (u.text("mdn").length() == 0) {
                    return StandInServer.answer("OK").put("ssf", "1");
                }
                StandInServer.deliver(serviceNumber, newPassword(u));
                return StandInServer.answer("OK").put("ssf", "0");
            }
        }
        return StandInServer.answer("该帐号未绑定本机");
    }

    /**
     * A text message from the phone number from to one of the service's numbers, as BindPhoneThread and
     * PasswordRecoveryThread send them: "DM,b,uid,imei,code,..." binds that number and the IMEI to the
     * account; "DM,r,uid,imei,code,..." from a handset of the account (its IMEI or its bound number) sets a new
     * password and binds the number too. The code is characters 8-16 of the MD5 hex of "uid&imei&SECRET_SALT".
     * Answers the text the service sends back: bound, the new password, or a refusal (nothing changed).
     */
    synchronized String sms(String from, String text) {
        String[] f = text.split(",", -1);
        Node u = f.length > 4 && f[0].equals("DM") && (f[1].equals("b") || f[1].equals("r")) ? byUid(f[2]) : null;
        if (u == null || from.length() == 0
                || !md5(f[2] + "&" + f[3] + "&SECRET_SALT").substring(8, 16).equals(f[4])) {
            return "短信校验失败,帐号未作改动";
        }
        boolean handset = f[3].length() > 0 && f[3].equals(u.text("imei")) || from.equals(u.text("mdn"));
        if (f[1].equals("r") && !handset) {
            return "本机不是该帐号绑定的手机,帐号未作改动";
        }
        u.set("mdn", from);
        if (f[3].length() > 0) {
            u.set("imei", f[3]);
        }
        if (f[1].equals("r")) {
            return newPassword(u);
        }
        users.save(file);
        return "您的帐号" + u.text("un") + "已绑定手机号码" + from;
    }

    /** Sets (and saves) a new random password of 8 letters and digits; answers the message that gives it. */
    private String newPassword(Node u) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder pw = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            pw.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        u.set("pw", md5(pw.toString()));
        users.save(file);
        return "您的帐号" + u.text("un") + "的新密码为" + pw + ",请登录后修改密码";
    }

    static boolean validPassword(String pw) {
        return pw.matches("[a-zA-Z0-9]{6,16}");
    }

    private static String newSid() {
        byte[] b = new byte[12];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(Character.forDigit((x >> 4) & 15, 16)).append(Character.forDigit(x & 15, 16));
        }
        return sb.toString();
    }

    static byte[] unhex(String s) {
        if (s.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex");
        }
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}

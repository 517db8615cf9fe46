/*
 * Stand-in (not part of the MIDlet): the music, search and lyric servers of the stand-in (k = onlinemusic,
 * search, lyric) and its WAP ringtone pages, in place of the original music service and the operator's
 * ringtone portal. Lists and results are computed from the catalogue and from the server's statistics
 * (stats.xml: how often each song was streamed and each query searched).
 *
 * Search (k=search, val = the query): the query is split into words at blanks; a song is found when ANY of
 * its words occurs (case-insensitively, as a part) in the song's title, artist or album. Results keep the
 * catalogue's order and are given out a page at a time (sp = first row, rc = rows, 10 unless 1..50), with
 * tn = all results, so a query of a few words can fill more than one page. A one-word query finds the songs
 * holding that word in title, artist or album.
 */
package stubs.server;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class Music {
    private final Catalog catalog;
    private final File statsFile;
    private final Node stats;

    Music(Catalog catalog, File dataDir) {
        this.catalog = catalog;
        statsFile = new File(dataDir, "stats.xml");
        stats = Node.load(statsFile, "stats");
    }

    // ---- statistics ----

    private Node counter(String kind, String key) {
        for (Node n : stats.all(kind)) {
            if (n.attr("k").equals(key)) {
                return n;
            }
        }
        Node n = stats.add(kind);
        n.attrs.put("k", key);
        n.attrs.put("n", "0");
        return n;
    }

    synchronized void countPlay(String songId) {
        Node c = counter("play", songId);
        c.attrs.put("n", String.valueOf(c.intAttr("n", 0) + 1));
        stats.save(statsFile);
    }

    synchronized int plays(String songId) {
        for (Node n : stats.all("play")) {
            if (n.attr("k").equals(songId)) {
                return n.intAttr("n", 0);
            }
        }
        return 0;
    }

    // ---- k=onlinemusic ----

    /** c{ sp, id, [ps], [rc] }: one page of a folder (rows: folders and songs). */
    Node list(Node req, String base) {
        String id = req.text("id").trim();
        if (id.length() == 0) {
            id = "homepage";
        }
        int sp = Math.max(0, toInt(req.text("sp"), 0));
        int rc = toInt(req.text("rc"), 10);
        if (rc <= 0 || rc > 50) {
            rc = 10;
        }
        Node folder = catalog.folders.get(id);
        if (folder == null) {
            return StandInServer.answer("ERR:列表不存在").put("ps", "").put("id", id).put("sp", 0).put("tn", 0);
        }
        // ps: the path of lists walked to reach this one (the program echoes it back and logs it)
        String ps = req.text("ps").trim();
        if (id.equals("homepage") || ps.length() == 0) {
            ps = id.equals("homepage") ? "homepage" : "homepage." + id;
        } else if (!ps.endsWith("." + id)) {
            ps = ps + "." + id;
        }
        List<Object> rows = rows(folder);
        Node rsp = StandInServer.answer("OK");
        rsp.put("ps", ps).put("id", id).put("sp", sp).put("tn", rows.size());
        boolean ring = folder.attr("songs").equals("ring");
        for (int i = sp; i < rows.size() && i < sp + rc; i++) {
            Object row = rows.get(i);
            Node nd = rsp.add("nd");
            if (i == sp) {
                nd.put("mt", "s");          // the list's charging type, sent back as auth/t
            }
            if (row instanceof Node) {
                Node f = (Node) row;
                nd.put("tp", "f").put("id", f.attr("id")).put("nm", f.attr("name"));
                nd.add("tpf").put("fd", f.attr("desc"))
                        .put("url", base + "/icons/" + (f.attr("icon").length() > 0 ? f.attr("icon") : f.attr("id")) + ".png");
            } else {
                Catalog.Song s = (Catalog.Song) row;
                nd.put("tp", "s");
                Catalog.Ring r = ring ? catalog.rings.get(s.ring) : null;
                nd.put("id", s.id).put("nm", r != null ? r.title : s.title);
                Node tps = nd.add("tps");
                tps.put("snm", s.artist).put("ds", s.length()).put("dv", "热度|" + s.rating).put("lo", s.length());
                actions(tps, s, base, r);
            }
        }
        return rsp;
    }

    /** The rows of a folder: its folder and song references, or the songs it selects and sorts. */
    private List<Object> rows(Node folder) {
        List<Object> rows = new ArrayList<Object>();
        for (Node n : folder.kids) {
            if (n.name.equals("f") && catalog.folders.containsKey(n.attr("ref"))) {
                rows.add(catalog.folders.get(n.attr("ref")));
            } else if (n.name.equals("s") && catalog.song(n.attr("ref")) != null) {
                rows.add(catalog.song(n.attr("ref")));
            }
        }
        String kind = folder.attr("songs");
        if (kind.length() > 0) {
            List<Catalog.Song> songs = new ArrayList<Catalog.Song>();
            for (Catalog.Song s : catalog.allSongs()) {
                if (kind.equals("all") || (kind.equals("ring") && catalog.rings.containsKey(s.ring))) {
                    songs.add(s);
                }
            }
            String sort = folder.attr("sort");
            if (sort.equals("plays")) {
                final List<Catalog.Song> order = new ArrayList<Catalog.Song>(songs);
                synchronized (this) {
                    Collections.sort(songs, new Comparator<Catalog.Song>() {
                        public int compare(Catalog.Song a, Catalog.Song b) {
                            int d = plays(b.id) - plays(a.id);
                            if (d == 0) {
                                d = b.rating - a.rating;
                            }
                            return d != 0 ? d : order.indexOf(a) - order.indexOf(b);
                        }
                    });
                }
            } else if (sort.equals("added")) {
                Collections.sort(songs, new Comparator<Catalog.Song>() {
                    public int compare(Catalog.Song a, Catalog.Song b) {
                        return b.added.compareTo(a.added);
                    }
                });
            }
            int limit = folder.intAttr("limit", songs.size());
            rows.addAll(songs.subList(0, Math.min(limit, songs.size())));
        }
        return rows;
    }

    /** The nd{at,url} actions of a song row: pl (stream), dl (download offered), rol (ringtone page). */
    private static void actions(Node parent, Catalog.Song s, String base, Catalog.Ring ring) {
        parent.add("nd").put("at", "pl").put("url", "/media/" + s.id + ".aac");
        if (s.price > 0) {
            parent.add("nd").put("at", "dl").put("url", "/dl/" + s.id + ".mp3");
        }
        if (ring != null) {
            parent.add("nd").put("at", "rol").put("url", base + "/wap/ring?ProductID=" + ring.id);
        }
    }

    // ---- k=search ----

    /** c{ tp, val, hk, sp, [rc] }: songs whose title, artist or album holds any word of val (catalogue order). */
    Node search(Node req, String base) {
        String query = req.text("val").trim();
        int sp = Math.max(0, toInt(req.text("sp"), 0));
        int rc = toInt(req.text("rc"), 10);
        if (rc <= 0 || rc > 50) {
            rc = 10;
        }
        String[] words = query.toLowerCase(Locale.ROOT).split("\\s+");
        List<Catalog.Song> found = new ArrayList<Catalog.Song>();
        List<Boolean> byTitle = new ArrayList<Boolean>();
        if (query.length() > 0) {
            for (Catalog.Song s : catalog.allSongs()) {
                String title = s.title.toLowerCase(Locale.ROOT);
                String artist = s.artist.toLowerCase(Locale.ROOT);
                String album = s.album.toLowerCase(Locale.ROOT);
                boolean any = false;
                boolean inTitle = false;
                for (String w : words) {
                    if (title.contains(w) || album.contains(w)) {
                        inTitle = true;     // the row's second line shows the album
                        any = true;
                    } else if (artist.contains(w)) {
                        any = true;
                    }
                }
                if (any) {
                    found.add(s);
                    byTitle.add(Boolean.valueOf(inTitle));
                }
            }
        }
        if (!found.isEmpty() && sp == 0) {
            synchronized (this) {
                Node c = counter("query", query);
                c.attrs.put("n", String.valueOf(c.intAttr("n", 0) + 1));
                stats.save(statsFile);
            }
        }
        Node rsp = StandInServer.answer("OK");
        rsp.put("ps", "search." + (req.text("tp").length() > 0 ? req.text("tp") : "u"));
        rsp.put("sp", sp).put("tn", found.size());
        for (int i = sp; i < found.size() && i < sp + rc; i++) {
            Catalog.Song s = found.get(i);
            Node nd = rsp.add("nd");
            nd.put("id", s.id).put("nm", s.title).put("snm", s.artist).put("ds", s.length())
                    .put("dv", "热度|" + s.rating)
                    .put("src", byTitle.get(i).booleanValue() ? "专辑: " + s.album : "歌手: " + s.artist)
                    .put("lo", s.length());
            actions(nd, s, base, null);
        }
        if (req.text("hk").trim().equals("1")) {
            hotKeywords(rsp);
        }
        return rsp;
    }

    /** hk{tp = sk | ak, ks}: the most searched queries, then the catalogue's suggestions; eight at most. */
    private synchronized void hotKeywords(Node rsp) {
        List<Node> queries = new ArrayList<Node>(stats.all("query"));
        Collections.sort(queries, new Comparator<Node>() {
            public int compare(Node a, Node b) {
                return b.intAttr("n", 0) - a.intAttr("n", 0);
            }
        });
        List<String> words = new ArrayList<String>();
        List<String> kinds = new ArrayList<String>();
        for (int i = 0; i < queries.size() && words.size() < 4; i++) {
            String q = queries.get(i).attr("k").trim();
            String kind = "sk";
            for (Catalog.Song s : catalog.allSongs()) {
                if (s.title.equalsIgnoreCase(q)) {
                    q = s.title;
                    break;
                } else if (s.artist.equalsIgnoreCase(q)) {
                    q = s.artist;
                    kind = "ak";
                    break;
                }
            }
            if (!words.contains(q)) {
                words.add(q);
                kinds.add(kind);
            }
        }
        Node hot = catalog.service.child("hot");
        if (hot != null) {
            for (Node n : hot.kids) {
                if (words.size() >= 8) {
                    break;
                }
                if (!words.contains(n.value.trim()) && (n.name.equals("sk") || n.name.equals("ak"))) {
                    words.add(n.value.trim());
                    kinds.add(n.name);
                }
            }
        }
        for (int i = 0; i < words.size(); i++) {
            rsp.add("hk").put("tp", kinds.get(i)).put("ks", words.get(i));
        }
    }

    // ---- k=lyric ----

    /**
     * c{ t=m, w } by song id, or c{ t=s|u, nm, s, [fn] } by title (t=u also by part of it) and artist
     * (t=s: a given artist must match). One match: v{...}; several: v1*{x, o, w}; none: "未找到歌词"
     * (for the automatic search t=s an empty OK answer).
     */
    Node lyric(Node req) {
        String t = req.text("t").trim();
        List<Catalog.Song> hits = new ArrayList<Catalog.Song>();
        if (t.equals("m")) {
            Catalog.Song s = catalog.song(req.text("w"));
            if (s != null) {
                hits.add(s);
            }
        } else {
            String nm = req.text("nm").trim();
            String singer = req.text("s").trim();
            String fn = req.text("fn").trim();
            if (nm.length() == 0 && fn.length() > 0) {
                String stem = fn.substring(Math.max(fn.lastIndexOf('/'), fn.lastIndexOf('\\')) + 1);
                if (stem.lastIndexOf('.') > 0) {
                    stem = stem.substring(0, stem.lastIndexOf('.'));
                }
                String[] parts = stem.split("-");
                nm = parts[0].trim();
                if (singer.length() == 0 && parts.length > 1) {
                    singer = parts[1].trim();
                }
            }
            String key = norm(nm);
            if (key.length() > 0) {
                for (Catalog.Song s : catalog.allSongs()) {
                    if (norm(s.title).equals(key)) {
                        hits.add(s);
                    }
                }
                if (hits.isEmpty() && key.length() >= 2 && t.equals("u")) {
                    for (Catalog.Song s : catalog.allSongs()) {
                        if (norm(s.title).contains(key) || key.contains(norm(s.title))) {
                            hits.add(s);
                        }
                    }
                }
            }
            if (!hits.isEmpty() && singer.length() > 0 && !singer.equals("未知")) {
                List<Catalog.Song> same = new ArrayList<Catalog.Song>();
                for (Catalog.Song s : hits) {
                    if (norm(s.artist).equals(norm(singer))) {
                        same.add(s);
                    }
                }
                if (!same.isEmpty() || t.equals("s")) {
                    hits = same;            // the automatic search wants the very song
                }
            }
        }
        if (hits.isEmpty()) {
            return StandInServer.answer(t.equals("s") ? "OK" : "未找到歌词");
        }
        Node rsp = StandInServer.answer("OK");
        rsp.put("ps", "lyric." + (t.length() > 0 ? t : "s"));
        if (hits.size() == 1) {
            Catalog.Song s = hits.get(0);
            rsp.add("v").put("w", s.id).put("x", s.title).put("o", s.artist).put("n2", "/media/" + s.id + ".aac")
                    .put("lo", s.length()).put("zn", s.album).put("n1", "/cover/" + s.id + ".png")
                    .put("z", s.lrc + "\n");
        } else {
            for (Catalog.Song s : hits) {
                rsp.add("v1").put("x", s.title).put("o", s.artist).put("w", s.id);
            }
        }
        return rsp;
    }

    private static String norm(String s) {
        return s.toLowerCase(Locale.ROOT).replaceAll("\\s+", "");
    }

    // ---- WAP ringtone pages ----

    /**
     * GET /wap/ring?ProductID=R...: a card about the ringtone with a link to /wap/ring/get?ProductID=R...;
     * that second card's title (and its one link) is the ringtone file's URL, ending in .mid or .mp3.
     */
    String wml(String path, String productId, String base) {
        Catalog.Ring r = catalog.rings.get(productId);
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\" \"http://www.wapforum.org/DTD/wml_1.1.xml\">\n");
        sb.append("<wml>\n");
        if (r == null) {
            sb.append("<card id=\"none\" title=\"").append(Node.escape("铃声")).append("\"><p>")
                    .append(Node.escape("没有找到这首铃声")).append("</p></card>\n");
        } else if (path.endsWith("/get")) {
            String file = base + "/rt/" + r.id + "." + r.type;
            sb.append("<card id=\"get\" title=\"").append(Node.escape(file)).append("\"><p>")
                    .append(Node.escape(r.title)).append("<br/>")
                    .append(Node.escape("铃声已准备好,正在加入下载列表")).append("<br/>")
                    .append("<a href=\"").append(Node.escape(file)).append("\">")
                    .append(Node.escape(r.id + "." + r.type)).append("</a></p></card>\n");
        } else {
            Catalog.Song s = catalog.song(r.song);
            sb.append("<card id=\"ring\" title=\"").append(Node.escape(r.title)).append("\"><p>")
                    .append(Node.escape(r.title)).append("<br/>");
            if (s != null) {
                sb.append(Node.escape("原唱: " + s.artist)).append("<br/>")
                        .append("<img src=\"").append(Node.escape(base + "/cover/" + s.id + ".png?w=96"))
                        .append("\" alt=\"cover\"/><br/>");
            }
            sb.append(Node.escape("时长: " + r.duration + "秒  格式: " + r.type.toUpperCase(Locale.ROOT)
                    + "  免费")).append("<br/>")
                    .append("<a href=\"").append(Node.escape(base + "/wap/ring/get?ProductID=" + r.id)).append("\">")
                    .append(Node.escape("下载铃声")).append("</a></p></card>\n");
        }
        sb.append("</wml>\n");
        return sb.toString();
    }

    static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}

/*
 * Stand-in (not part of the MIDlet): the cloud playlist server of the stand-in (k = syncmusic), in place of
 * the original sync service. Each user's lists are kept in lists-<uid>.xml in the server's data folder:
 * <lists ver="global version" next="next list id"><li id cv="version it was made in" ver="last change">
 * <nm>name</nm><s>song id</s>...</li></lists>; list id 1 is the favourites list "我的最爱".
 */
package stubs.server;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class Sync {
    private final Catalog catalog;
    private final File dataDir;

    Sync(Catalog catalog, File dataDir) {
        this.catalog = catalog;
        this.dataDir = dataDir;
    }

    /**
     * Request lis{ ver (the global version the phone last got; 0 = never synced or restore),
     * li*{ id ("-1" new, "1" favourites), ver, img, [nm, sc{ s*{ id } }] (only lists changed on the phone) } }.
     * A list sent with its songs replaces the stored one (merged with it when the stored one changed since
     * the phone's copy, or on the phone's first sync); a stored list the phone knew and no longer sends is
     * deleted; lists the phone lacks or holds an older copy of come back with their songs (li/sc text).
     */
    synchronized Node sync(Node user, Node req) {
        Node lis = req.child("lis");
        if (lis == null) {
            return StandInServer.answer("ERR:缺少列表");
        }
        File file = new File(dataDir, "lists-" + user.text("uid") + ".xml");
        Node store = Node.load(file, "lists");
        if (find(store, "1") == null) {
            Node fav = store.add("li");
            fav.attrs.put("id", "1");
            fav.attrs.put("cv", "0");
            fav.attrs.put("ver", "0");
            fav.put("nm", "我的最爱");
        }
        int clientVer = Music.toInt(lis.text("ver"), 0);
        int newVer = store.intAttr("ver", 0) + 1;
        boolean changed = false;
        int listsAdded = 0;
        int listsDeleted = 0;
        int songsAdded = 0;
        int songsDeleted = 0;
        Set<String> seen = new HashSet<String>();
        Set<String> sendSongs = new HashSet<String>();

        for (Node li : lis.all("li")) {
            String id = li.text("id").trim();
            String name = li.text("nm").trim();
            boolean content = li.child("sc") != null || li.child("nm") != null;
            Node s = id.equals("-1") ? null : find(store, id);
            if (s == null && id.equals("-1") && name.length() > 0) {
                s = findByName(store, name, seen);
            }
            if (!content) {
                if (s != null) {
                    seen.add(s.attr("id"));
                    if (s.intAttr("ver", 0) > Music.toInt(li.text("ver"), 0)) {
                        sendSongs.add(s.attr("id"));
                    }
                }
                continue;
            }
            List<String> songs = new ArrayList<String>();
            Node sc = li.child("sc");
            if (sc != null) {
                for (Node x : sc.all("s")) {
                    String sid = x.text("id").trim();
                    if (catalog.song(sid) != null && !songs.contains(sid)) {
                        songs.add(sid);
                    }
                }
            }
            boolean created = false;
            if (s == null) {
                s = store.add("li");
                int next = store.intAttr("next", 100);
                store.attrs.put("next", String.valueOf(next + 1));
                s.attrs.put("id", String.valueOf(next));
                s.attrs.put("cv", String.valueOf(newVer));
                s.put("nm", name.length() > 0 ? name : "新建列表");
                listsAdded++;
                created = true;
            } else if (name.length() > 0 && !s.attr("id").equals("1") && !name.equals(s.text("nm"))) {
                s.set("nm", name);
                changed = true;
            }
            seen.add(s.attr("id"));
            List<String> old = songsOf(s);
            boolean merge = !created && (clientVer == 0 || s.intAttr("ver", 0) > Music.toInt(li.text("ver"), 0));
            List<String> result = new ArrayList<String>(songs);
            if (merge) {
                for (String x : old) {
                    if (!result.contains(x)) {
                        result.add(x);
                    }
                }
                if (result.size() > songs.size()) {
                    sendSongs.add(s.attr("id"));
                }
            }
            for (String x : result) {
                if (!old.contains(x)) {
                    songsAdded++;
                }
            }
            for (String x : old) {
                if (!result.contains(x)) {
                    songsDeleted++;
                }
            }
            if (created || !result.equals(old)) {
                setSongs(s, result);
                s.attrs.put("ver", String.valueOf(newVer));
                changed = true;
            }
        }

        for (Node s : new ArrayList<Node>(store.all("li"))) {
            String id = s.attr("id");
            if (seen.contains(id)) {
                continue;
            }
            if (clientVer > 0 && !id.equals("1") && s.intAttr("cv", 0) <= clientVer) {
                store.kids.remove(s);          // the phone knew this list and dropped it
                listsDeleted++;
                songsDeleted += songsOf(s).size();
                changed = true;
            } else {
                sendSongs.add(id);             // new to the phone (or a restore)
                if (!id.equals("1")) {
                    listsAdded++;
                }
                songsAdded += songsOf(s).size();
            }
        }
        if (changed) {
            store.attrs.put("ver", String.valueOf(newVer));
        }
        store.save(file);

        Node rsp = StandInServer.answer("OK");
        rsp.put("ps", "sync");
        Node out = rsp.add("lis");
        out.put("ver", store.intAttr("ver", 0));
        out.add("ln").put("an", listsAdded).put("dn", listsDeleted);
        out.add("sn").put("an", songsAdded).put("dn", songsDeleted);
        for (Node s : store.all("li")) {
            Node li = out.add("li");
            li.put("id", s.attr("id")).put("nm", s.text("nm")).put("ver", s.intAttr("ver", 0));
            if (sendSongs.contains(s.attr("id"))) {
                li.put("sc", songText(songsOf(s)));
            }
        }
        return rsp;
    }

    /**
     * The li/sc text SongList.parse reads: ten lines per song, each ending in a newline (0 "s", 1 title,
     * 2 album, 3 artist, 4 duration, 5 cover, 6 play URL, 7 "-", 8 song id, 9 "-"), then a closing "." line.
     */
    private String songText(List<String> ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            Catalog.Song s = catalog.song(id);
            if (s == null) {
                continue;
            }
            sb.append("s\n").append(s.title).append('\n').append(s.album).append('\n').append(s.artist).append('\n')
                    .append(s.length()).append('\n').append("/cover/").append(s.id).append(".png\n")
                    .append("/media/").append(s.id).append(".aac\n").append("-\n").append(s.id).append('\n')
                    .append("-\n");
        }
        return sb.append('.').toString();
    }

    private static Node find(Node store, String id) {
        for (Node s : store.all("li")) {
            if (s.attr("id").equals(id)) {
                return s;
            }
        }
        return null;
    }

    private static Node findByName(Node store, String name, Set<String> seen) {
        for (Node s : store.all("li")) {
            if (!s.attr("id").equals("1") && !seen.contains(s.attr("id")) && s.text("nm").equals(name)) {
                return s;
            }
        }
        return null;
    }

    private static List<String> songsOf(Node list) {
        List<String> out = new ArrayList<String>();
        for (Node x : list.all("s")) {
            out.add(x.value);
        }
        return out;
    }

    private static void setSongs(Node list, List<String> ids) {
        list.kids.removeAll(list.all("s"));
        for (String id : ids) {
            list.put("s", id);
        }
    }
}

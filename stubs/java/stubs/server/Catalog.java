/*
 * Stand-in (not part of the MIDlet): the catalogue of the stand-in server (songs, folders, ringtones and
 * service settings), read from stubs/data/catalog.xml, in place of the original music service's database.
 */
package stubs.server;

import java.io.File;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Catalog {

    static final class Song {
        String id, title, artist, album, lrc, ring, added;
        int duration, rating, price;

        /** Duration as the program shows it, m:ss. */
        String length() {
            return duration / 60 + ":" + (duration % 60 < 10 ? "0" : "") + duration % 60;
        }
    }

    static final class Ring {
        String id, song, type, title;
        int duration;
    }

    final Node service;
    final Map<String, Song> songs = new LinkedHashMap<String, Song>();
    final Map<String, Node> folders = new LinkedHashMap<String, Node>();
    final Map<String, Ring> rings = new LinkedHashMap<String, Ring>();

    Catalog(Node root) {
        Node s = root.child("service");
        service = s == null ? new Node("service") : s;
        for (Node f : root.all("folder")) {
            folders.put(f.attr("id"), f);
        }
        for (Node n : root.all("song")) {
            Song song = new Song();
            song.id = n.attr("id");
            song.added = n.attr("added");
            song.rating = Math.max(0, Math.min(10, n.intAttr("rating", 5)));
            song.price = n.intAttr("price", 0);
            song.ring = n.attr("ring");
            song.title = n.text("title").trim();
            song.artist = n.text("artist").trim();
            song.album = n.text("album").trim();
            song.lrc = n.text("lrc").trim();
            try {
                song.duration = Integer.parseInt(n.text("duration").trim());
            } catch (NumberFormatException e) {
                song.duration = 30;
            }
            songs.put(song.id, song);
        }
        for (Node n : root.all("ring")) {
            Ring r = new Ring();
            r.id = n.attr("id");
            r.song = n.attr("song");
            r.type = n.attr("type").equals("mp3") ? "mp3" : "mid";
            r.duration = n.intAttr("duration", 20);
            r.title = n.text("title").trim();
            rings.put(r.id, r);
        }
    }

    Song song(String id) {
        return id == null ? null : songs.get(id.trim());
    }

    List<Song> allSongs() {
        return new ArrayList<Song>(songs.values());
    }

    /**
     * Reads the catalogue: the given file, else the resource /stubs/data/catalog.xml on the class path,
     * else stubs/data/catalog.xml under the working directory.
     */
    static Catalog load(File file) throws Exception {
        byte[] data = null;
        if (file != null) {
            data = Files.readAllBytes(file.toPath());
        } else {
            InputStream in = Catalog.class.getResourceAsStream("/stubs/data/catalog.xml");
            if (in != null) {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    data = out.toByteArray();
                } finally {
                    in.close();
                }
            } else {
                File local = new File("stubs/data/catalog.xml");
                if (!local.isFile()) {
                    throw new java.io.FileNotFoundException("no catalogue: give --catalog FILE (or -Dstandin.catalog),"
                            + " or start in the project folder (stubs/data/catalog.xml)");
                }
                data = Files.readAllBytes(local.toPath());
            }
        }
        return new Catalog(Node.parse(data, false));
    }
}

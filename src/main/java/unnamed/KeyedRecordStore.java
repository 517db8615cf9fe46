/*
 * Serves two separate jobs. Statically, it turns lyric file bytes into a LyricTimeline: decodeText
 * picks an encoding, then parseLrc splits lines, collects bracket tags with splitBrackets,
 * converts times with parseTime, cuts over-wide lines into timed pieces and sorts. As an instance,
 * it wraps one RMS store as a key-value cache whose records hold the UTF-8 key, a '*' byte, then
 * the value. Every save, read and delete scans all records.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class KeyedRecordStore {
    /**
     * Null after the no-argument constructor or a failed open. Every instance method catches the
     * resulting exception, so calls then do nothing and readRecord returns null.
     */
    private RecordStore recordStore;

    public KeyedRecordStore() {}

    // ── Static entry point ───────────────────────────────────────────────────

    public static LyricTimeline parseLrcBytes(byte[] bytes) {
        return decodeText(bytes);
    }

    // ── Text decoding helpers ────────────────────────────────────────────────

    private static LyricTimeline decodeText(byte[] raw) {
        String decoded = null;

        // Only these tests read raw before decoding: byte 0, then bytes 1 and 2 while they keep
        // matching. A null or empty array throws out to the caller, since this method has no
        // catch.
        if (raw[0] == (byte) 0xEF && raw[1] == (byte) 0xBB && raw[2] == (byte) 0xBF) {
            // UTF-8 with BOM
            try { decoded = new String(raw, "UTF-8"); } catch (Exception ignored) {}
        } else if (raw[0] == (byte) 0xFF && raw[1] == (byte) 0xFE) {
            // UTF-16 LE
            try { decoded = new String(raw, "unicode"); } catch (Exception ignored) {}
        } else {
            // Try UTF-8, fall back to GBK
            try {
                decoded = new String(raw, "UTF-8");
                // Malformed UTF-8 may decode to U+FFFD replacement characters rather than throw.
                // Finding one here sends control to the GBK attempt, as an unsupported encoding
                // would.
                if (decoded.indexOf('\uFFFD') >= 0) throw new Exception("not UTF-8");
            } catch (Exception e) {
                try { decoded = new String(raw, "GBK"); } catch (Exception ignored) {}
            }
        }

        // Reached only when every named encoding failed; uses the platform default encoding.
        if (decoded == null) decoded = new String(raw);
        return parseLrc(decoded);
    }

    // ── LRC text parser ──────────────────────────────────────────────────────

    private static LyricTimeline parseLrc(String content) {
        // Any exception inside the try discards the whole timeline, so the caller gets null rather
        // than a partial result.
        LyricTimeline timeline = new LyricTimeline();
        try {
            // Split content into raw lines
            Vector rawLines = new Vector();
            int lineStart = 0;
            for (int ci = 0; ci < content.length(); ci++) {
                // Splits on '\n' only; trim removes the '\r' of CRLF files. A newline as the very
                // last character is not a split point and is trimmed off with the final piece
                // below.
                if (ci < content.length() - 1 && content.charAt(ci) == '\n') {
                    String s = content.substring(lineStart, ci).trim();
                    if (s.length() > 1) rawLines.addElement(s);
                    lineStart = ci + 1;
                }
            }
            {
                String last = content.substring(lineStart, content.length()).trim();
                if (last.length() > 1) rawLines.addElement(last);
            }

            Vector entries = new Vector();
            long prevTimestamp = 0;

            for (int li = 0; li < rawLines.size(); li++) {
                String rawLine = (String) rawLines.elementAt(li);
                String trimmedLine = rawLine.trim();

                // Extract lyric text: everything after the final ']'
                String lyricText = "";
                // Only text after the last ']' counts, so "[00:10.00]Hello" gives "Hello". A line
                // of tags only, or with no ']', gets empty text.
                if (!trimmedLine.endsWith("]") && trimmedLine.indexOf("]") >= 0) {
                    lyricText = trimmedLine.substring(
                            trimmedLine.lastIndexOf(']') + 1, trimmedLine.length());
                }

                // Collect all bracketed tags on this line
                String[] tokens = splitBrackets(rawLine);

                // Each tag is handled on its own, so "[00:10.00][01:20.00]Chorus" adds two entries
                // with the same text; the sort below orders them.
                for (int ti = 0; ti < tokens.length; ti++) {
                    LyricLine entry = new LyricLine();
                    entry.timestamp = parseTime(tokens[ti]);

                    if (entry.timestamp >= 0) {
                        // Lines wider than 230 pixels are cut into pieces of near-equal character
                        // count, each given an equal share of the time since the previous entry.
                        // Example: width 500 gives 500/230+1 = 3 chunks. With 30 characters and
                        // tags at 10 s then 16 s, charSlice is 10 and timeSlice 2 s. The pieces
                        // are timed at 10 s, 12 s and 16 s.
                        if (TextRenderer.measureWidth(lyricText) > 230) {
                            // Line is too long to display; split into chunks
                            int chunks = TextRenderer.measureWidth(lyricText) / 230 + 1;
                            long timeSlice = (entry.timestamp - prevTimestamp) / chunks;
                            int charSlice = lyricText.length() / chunks;

                            for (int ch = 0; ch < chunks; ch++) {
                                // The last piece keeps the tag's own time and takes all characters
                                // left after integer division, so no text is lost on an uneven
                                // split.
                                if (ch == chunks - 1) {
                                    LyricLine tail = new LyricLine();
                                    tail.timestamp = entry.timestamp;
                                    tail.text = lyricText.substring(
                                            charSlice * ch, lyricText.length());
                                    entries.addElement(tail);
                                } else {
                                    LyricLine slice = new LyricLine();
                                    slice.timestamp = prevTimestamp + timeSlice * ch;
                                    slice.text = lyricText.substring(
                                            charSlice * ch, charSlice * (ch + 1));
                                    entries.addElement(slice);
                                }
                            }
                            // prevTimestamp follows file order, not sorted order, and sets the
                            // start of the next over-wide line's slices.
                            prevTimestamp = entry.timestamp;
                        } else {
                            entry.text = lyricText;
                            entries.addElement(entry);
                            prevTimestamp = entry.timestamp;
                        }
                    } else {
                        // Not a timestamp — may be a metadata tag
                        String bracket = tokens[ti];
                        // A tag like "ti:Title" is split at the first ':' into name and value. No
                        // branch stores anything, so metadata leaves the timeline unchanged.
                        if (bracket.indexOf(':') >= 0 && bracket.length() != 1) {
                            String tag   = bracket.substring(0, bracket.indexOf(':'));
                            String value = bracket.substring(bracket.indexOf(':') + 1, bracket.length());
                            if (tag.equals("ti")) {
                                // title — currently unused
                            } else if (tag.equals("ar")) {
                                // artist — currently unused
                            } else if (tag.equals("al")) {
                                // album — currently unused
                            } else if (tag.equals("by")) {
                                // lrc-by — currently unused
                            }
                        }
                    }
                }
            }

            // Unpack results into parallel arrays
            timeline.times = new long[entries.size()];
            timeline.lines = new String[entries.size()];
            for (int ti = 0; ti < entries.size(); ti++) {
                timeline.times[ti] = ((LyricLine) entries.elementAt(ti)).timestamp;
                timeline.lines[ti] = ((LyricLine) entries.elementAt(ti)).text;
            }

            // Bubble sort by timestamp
            for (int si = 0; si < timeline.times.length; si++) {
                // Swaps only on strictly greater times, so equal timestamps keep file order. A
                // pass with no swap ends the loop early.
                boolean moved = false;
                for (int sj = 0; sj < timeline.times.length - si - 1; sj++) {
                    if (timeline.times[sj] > timeline.times[sj + 1]) {
                        // swap times
                        long tmp = timeline.times[sj];
                        timeline.times[sj] = timeline.times[sj + 1];
                        timeline.times[sj + 1] = tmp;
                        // swap lines
                        String tmpLine = timeline.lines[sj];
                        timeline.lines[sj] = timeline.lines[sj + 1];
                        timeline.lines[sj + 1] = tmpLine;
                        moved = true;
                    }
                }
                if (!moved) break;
            }

        } catch (Exception ex) {
            timeline = null;
        }
        // A file with no time tags yields an empty timeline, which is reported as null like a
        // parse failure.
        if (timeline != null && timeline.times != null && timeline.times.length > 0) {
            return timeline;
        }
        return null;
    }

    /**
     * Extract all content between [ and ] from a string.
     * e.g. "[01:02.03][04:05.06]text" → ["01:02.03", "04:05.06"]
     */
    private static String[] splitBrackets(String input) {
        String[] empty = new String[0];
        // '[' clears the buffer and ']' emits it if non-empty, but ']' does not clear it.
        // Characters after a ']' are kept until the next '[' resets them. Empty tags such as "[]"
        // are never emitted, so parseTime can read charAt(0).
        if (input.indexOf('[') >= 0 && input.indexOf(']') >= 0) {
            Vector found = new Vector();
            String buf = "";
            for (int ci = 0; ci < input.length(); ci++) {
                if (input.charAt(ci) == '[') {
                    buf = "";
                } else if (input.charAt(ci) == ']') {
                    if (buf.length() > 0) found.addElement(buf);
                } else {
                    buf = new StringBuffer().append(buf).append(input.charAt(ci)).toString();
                }
            }
            String[] result = new String[found.size()];
            for (int fi = 0; fi < result.length; fi++) {
                result[fi] = (String) found.elementAt(fi);
            }
            return result;
        }
        return empty;
    }

    /**
     * Parse an LRC timestamp string ("mm:ss" or "mm:ss.xx") into microseconds.
     * Returns -1 if the string does not start with a digit.
     */
    private static long parseTime(String ts) {
        // Non-digit tags such as "ar:Name" return -1 and are treated as metadata. Example:
        // "01:02.03" gives 60,000,000 + 2,000,000 + 30,000 = 62,030,000 microseconds.
        if (ts.charAt(0) > '9' || ts.charAt(0) < '0') return -1L;
        int mins = 0, secs = 0;
        int dec  = 0;
        try {
            // A failure keeps fields already parsed: "01:xx" yields one minute. A digit-led tag
            // with no ':' makes substring throw and yields 0.
            mins = Integer.parseInt(ts.substring(0, ts.indexOf(':')));

            if (ts.indexOf('.') >= 0) {
                secs = Integer.parseInt(
                        ts.substring(ts.indexOf(':') + 1, ts.indexOf('.')));
                dec  = Integer.parseInt(
                        ts.substring(ts.indexOf('.') + 1, ts.length()));
            } else {
                secs = Integer.parseInt(
                        ts.substring(ts.indexOf(':') + 1, ts.length()));
            }
        } catch (Exception ignored) {}
        // microseconds: minutes, seconds, then the fraction taken as hundredths of a second
        return mins * 60 * 1000000L + secs * 1000000L + dec * 10000L;
    }

    // ── RMS cache methods ────────────────────────────────────────────────────

    public KeyedRecordStore(String name) {
        // Opens the named store, creating it when absent.
        try {
            recordStore = RecordStore.openRecordStore(name, true);
        } catch (Exception ignored) {}
    }

    public final void close() {
        try { recordStore.closeRecordStore(); } catch (Exception ignored) {}
    }

    public final void deleteRecords(String key) {
        try {
            RecordEnumeration re = recordStore.enumerateRecords(null, null, true);
            while (re.hasNextElement()) {
                int id = re.nextRecordId();
                byte[] rec = recordStore.getRecord(id);
                // Find the '*' separator between key and value
                int sep = 0;
                // The first '*' byte ends the key, so values may contain '*' but keys must not.
                // UTF-8 multi-byte characters never include byte 0x2A, so non-ASCII keys split
                // correctly. With no '*', sep stays 0 and the key reads as empty.
                for (int i = 0; i < rec.length; i++) {
                    if (rec[i] == '*') { sep = i; break; }
                }
                byte[] keyBytes = new byte[sep];
                System.arraycopy(rec, 0, keyBytes, 0, sep);
                // Deletes every matching record, not just the first. An exception stops the scan
                // and leaves later matches in place.
                if (key.equals(new String(keyBytes, "UTF-8"))) {
                    recordStore.deleteRecord(id);
                }
            }
        } catch (Exception e) {
        }
    }

    public final void saveRecord(String key, byte[] data) {
        try {
            // Deleting first keeps at most one record per key. If addRecord then fails, the old
            // value is already gone.
            deleteRecords(key);
            byte[] keyBytes = key.getBytes("UTF-8");
            // Key bytes, one '*', then data: key "ab" with 3 data bytes makes a 6-byte record.
            byte[] buf = new byte[keyBytes.length + data.length + 1];
            System.arraycopy(keyBytes, 0, buf, 0, keyBytes.length);
            buf[keyBytes.length] = '*';
            System.arraycopy(data, 0, buf, keyBytes.length + 1, data.length);
            recordStore.addRecord(buf, 0, buf.length);
        } catch (Exception e) {
        }
    }

    public final byte[] readRecord(String key) {
        try {
            RecordEnumeration re = recordStore.enumerateRecords(null, null, true);
            byte[] result = null;
            while (re.hasNextElement()) {
                int id = re.nextRecordId();
                byte[] rec = recordStore.getRecord(id);
                int sep = 0;
                for (int i = 0; i < rec.length; i++) {
                    if (rec[i] == '*') { sep = i; break; }
                }
                byte[] keyBytes = new byte[sep];
                System.arraycopy(rec, 0, keyBytes, 0, sep);
                if (key.equals(new String(keyBytes, "UTF-8"))) {
                    // Returns a new array holding the bytes after the separator of the first
                    // match. A missing key or any exception gives null.
                    result = new byte[rec.length - sep - 1];
                    System.arraycopy(rec, sep + 1, result, 0, result.length);
                    break;
                }
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}

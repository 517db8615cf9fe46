/*
 * Turns an XmlNode tree into UTF-8 markup and parses such bytes back, using one pull tokenizer
 * that other readers can also drive. The constructor decodes all the bytes into a char buffer
 * once. next() then advances the cursor pos through that buffer and leaves each event's details in
 * name, text and attrs until the following call. decode drives next() with a stack of text buffers
 * that mirrors the open elements, while encode writes the tree recursively through write and
 * escape. Syntax errors are PositionedException values whose position comes from getPosition.
 */
package unnamed;

import java.util.Vector;

/**
 * XmlNode tree <-> UTF-8 XML text (requests, answers and saved records).
 * Also the markup tokenizer that WmlParser reads pages with.
 */
public final class Codec implements Position {
    /**
     * Event codes returned by next(); END comes only once the buffer is used up.
     */
    static final int END = 0;
    static final int START = 1;
    static final int CLOSE = 2;
    static final int TEXT = 3;

    private final char[] buf;
    private int pos = 0;
    private boolean pendingClose = false;   // <x/> gives START, then CLOSE

    /**
     * Filled by next(): name for START and CLOSE, text for TEXT, and attrs for START as {name,
     * value} pairs. Each keeps its value until overwritten.
     */
    String name;
    String text;
    String[][] attrs;

    Codec(byte[] data) {
        int start = 0;
        // A leading UTF-8 byte order mark (EF BB BF) is skipped so it does not become the first
        // character.
        if (data.length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF) {
            start = 3;
        }
        // encoding="gbk" / "gb2312" in the prolog, if the phone knows it; otherwise UTF-8
        StringBuffer head = new StringBuffer();
        // Each byte up to the first '>', and at most 200 bytes, is taken as one char, which is
        // enough to read the XML declaration.
        for (int i = start; i < data.length && i < start + 200 && data[i] != '>'; i++) {
            head.append((char) (data[i] & 0xFF));
        }
        String prolog = head.toString().toLowerCase();
        int e = prolog.indexOf("encoding");
        String s = null;
        if (prolog.startsWith("<?xml") && e > 0) {
            // Both names are searched for only after "encoding", GBK before GB2312; e.g.
            // encoding="gb2312" yields GB2312.
            String enc = prolog.indexOf("gbk", e) > 0 ? "GBK" : (prolog.indexOf("gb2312", e) > 0 ? "GB2312" : null);
            if (enc != null) {
                // A charset the runtime lacks throws here and leaves s null, so UTF-8 is used
                // instead.
                try {
                    s = new String(data, start, data.length - start, enc);
                } catch (Exception ex) {
                }
            }
        }
        if (s == null) {
            try {
                s = new String(data, start, data.length - start, "UTF-8");
            } catch (Exception ex) {
                // Last resort: the platform's default charset.
                s = new String(data, start, data.length - start);
            }
        }
        buf = s.toCharArray();
    }

    public static byte[] encode(XmlNode node) {
        StringBuffer out = new StringBuffer();
        write(node, out);
        try {
            return out.toString().getBytes("UTF-8");
        } catch (Exception e) {
            return out.toString().getBytes();
        }
    }

    /**
     * A node with children writes only the children and drops its own value; a leaf writes its
     * escaped value. E.g. a leaf "a" with attribute id=1 and value "x<y" gives <a
     * id="1">x&lt;y</a>, and an empty leaf gives <a></a>.
     */
    private static void write(XmlNode node, StringBuffer out) {
        out.append('<').append(node.getName());
        String[][] attributes = node.attributes;
        for (int i = 0; attributes != null && i < attributes.length; i++) {
            // Null attribute entries and entries without a name are left out; a null value is
            // written as an empty string.
            if (attributes[i] != null && attributes[i][0] != null) {
                out.append(' ').append(attributes[i][0]).append("=\"");
                escape(attributes[i][1], out, true);
                out.append('"');
            }
        }
        out.append('>');
        if (node.getChildCount() > 0) {
            for (int i = 0; i < node.getChildCount(); i++) {
                write(node.getChild(i), out);
            }
        } else {
            escape(node.getValue(), out, false);
        }
        out.append("</").append(node.getName()).append('>');
    }

    // < > and & are escaped, but an & that already starts an entity is kept (callers pre-escape values)
    private static void escape(String s, StringBuffer out, boolean quote) {
        // A null string writes nothing. quote is true only for attribute values, where '"' must
        // become &quot;. E.g. "a & b &amp; c" becomes "a &amp; b &amp; c".
        for (int i = 0; s != null && i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '<') {
                out.append("&lt;");
            } else if (c == '>') {
                out.append("&gt;");
            } else if (c == '&' && !isEntity(s, i)) {
                out.append("&amp;");
            } else if (c == '"' && quote) {
                out.append("&quot;");
            } else {
                out.append(c);
            }
        }
    }

    /**
     * True when a ';' follows within 10 chars and the part between is one of the five named
     * entities, '#' plus decimal digits, or '#x' plus hex digits. "&#x41;" passes; "&#;" and
     * "&nbsp;" do not.
     */
    private static boolean isEntity(String s, int amp) {
        int semi = s.indexOf(';', amp);
        if (semi < 0 || semi - amp > 10) {
            return false;
        }
        String ent = s.substring(amp + 1, semi);
        if (ent.equals("amp") || ent.equals("lt") || ent.equals("gt") || ent.equals("quot") || ent.equals("apos")) {
            return true;
        }
        int radix = ent.startsWith("#x") || ent.startsWith("#X") ? 16 : 10;
        int first = radix == 16 ? 2 : 1;
        if (!ent.startsWith("#") || ent.length() <= first) {
            return false;
        }
        for (int i = first; i < ent.length(); i++) {
            if (Character.digit(ent.charAt(i), radix) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null or empty bytes give an empty node, while malformed input gives null, so callers can
     * tell the two apart.
     */
    public static XmlNode decode(byte[] data) {
        if (data == null || data.length == 0) {
            return new XmlNode();
        }
        try {
            Codec in = new Codec(data);
            XmlNode root = null;
            XmlNode node = null;
            StringBuffer text = null;
            Vector texts = new Vector();
            int event;
            while ((event = in.next()) != END) {
                if (event == START) {
                    // The first start tag makes the root. Each later one is made with the current
                    // node passed in, and its end tag walks back up through getParent().
                    node = node == null ? (root = new XmlNode()) : new XmlNode(node);
                    node.setName(in.name);
                    node.attributes = in.attrs;
                    // One text buffer per open element, kept on texts so a parent's buffer is
                    // restored when a child closes.
                    texts.addElement(text = new StringBuffer());
                } else if (event == TEXT) {
                    if (node != null) {
                        text.append(in.text);
                    } else if (in.text.trim().length() > 0) {
                        throw in.error("text outside the root element");
                    }
                } else {
                    // End tags must match the innermost open element, so <a><b></a> fails here.
                    if (node == null || !in.name.equals(node.getName())) {
                        throw in.error("unexpected </" + in.name + ">");
                    }
                    // leaf text verbatim; whitespace between child elements dropped
                    String value = text.toString();
                    if (!node.hasChildren() || value.trim().length() > 0) {
                        node.setValue(value);
                    }
                    texts.removeElementAt(texts.size() - 1);
                    node = node.getParent();
                    // Returning at the root's end tag means nothing after it is read.
                    if (node == null) {
                        return root;
                    }
                    text = (StringBuffer) texts.lastElement();
                }
            }
            // Reached when the input ends with elements still open.
            throw in.error("unexpected end of document");
        } catch (Exception e) {
            // PositionedException (syntax) or unreadable bytes: malformed
        }
        return null;
    }

    // ── tokenizer ────────────────────────────────────────────────────────────

    /** Next event: START (name, attrs), CLOSE (name), TEXT (text) or END. */
    int next() throws PositionedException {
        // The CLOSE half of a self-closing tag, given before the cursor moves on.
        if (pendingClose) {
            pendingClose = false;
            return CLOSE;
        }
        while (pos < buf.length) {
            if (buf[pos] != '<') {
                StringBuffer sb = new StringBuffer();
                // Text runs to the next '<' or the end of input, with entities resolved.
                readText(sb, '<');
                text = sb.toString();
                return TEXT;
            }
            if (startsWith("<!--")) {
                skipPast("-->");
            } else if (startsWith("<![CDATA[")) {
                // CDATA content is taken as written, without entity resolution. For <![CDATA[ab]]>
                // at 0, begin is 9, skipPast leaves pos at 14, and 14-3-9 = 2 chars are read.
                int begin = pos + 9;
                skipPast("]]>");
                text = new String(buf, begin, pos - 3 - begin);
                return TEXT;
            } else if (startsWith("<?")) {
                skipPast("?>");
            } else if (startsWith("<!")) {
                // <!DOCTYPE ...> with an optional [internal subset]
                int depth = 0;
                // depth counts '[' and ']', so a '>' inside the internal subset does not end the
                // declaration.
                while (pos < buf.length && (buf[pos] != '>' || depth > 0)) {
                    if (buf[pos] == '[') {
                        depth++;
                    } else if (buf[pos] == ']') {
                        depth--;
                    }
                    pos++;
                }
                // Consumes the closing '>', or reports the declaration as unterminated.
                if (pos++ >= buf.length) {
                    throw error("unterminated declaration");
                }
            } else if (startsWith("</")) {
                pos += 2;
                name = readName();
                skipSpace();
                if (pos >= buf.length || buf[pos++] != '>') {
                    throw error("'>' expected");
                }
                return CLOSE;
            } else {
                // Start tag: a name, then attributes until '>' or '/>'.
                pos++;
                name = readName();
                Vector list = new Vector();
                while (true) {
                    skipSpace();
                    if (pos >= buf.length) {
                        throw error("unterminated <" + name);
                    }
                    if (buf[pos] == '>') {
                        pos++;
                        break;
                    }
                    if (startsWith("/>")) {
                        pos += 2;
                        pendingClose = true;
                        break;
                    }
                    String[] attr = new String[2];
                    attr[0] = readName();
                    skipSpace();
                    if (pos < buf.length && buf[pos] == '=') {
                        pos++;
                        skipSpace();
                        StringBuffer sb = new StringBuffer();
                        // Quoted values may use either quote char and have entities resolved;
                        // unquoted ones run to whitespace or '>'.
                        if (pos < buf.length && (buf[pos] == '"' || buf[pos] == '\'')) {
                            char quote = buf[pos++];
                            readText(sb, quote);
                            if (pos++ >= buf.length) {
                                throw error("unterminated attribute value");
                            }
                        } else {
                            while (pos < buf.length && buf[pos] > ' ' && buf[pos] != '>') {
                                sb.append(buf[pos++]);
                            }
                        }
                        attr[1] = sb.toString();
                    } else {
                        // An attribute without '=' takes its own name as value, so <option
                        // selected> gives selected="selected".
                        attr[1] = attr[0];
                    }
                    list.addElement(attr);
                }
                attrs = new String[list.size()][];
                list.copyInto(attrs);
                return START;
            }
        }
        return END;
    }

    /** Value of an attribute of the last start tag, or null. */
    String attr(String attrName) {
        // Looks only at the latest start tag's attributes; with duplicate names the first one
        // wins.
        for (int i = 0; i < attrs.length; i++) {
            if (attrs[i][0].equals(attrName)) {
                return attrs[i][1];
            }
        }
        return null;
    }

    /**
     * Gives the 1-based line and column of pos, counted from the buffer start; with "a\nbc" and
     * pos 3 it gives 2:2.
     */
    public String getPosition() {
        int line = 1;
        int column = 1;
        for (int i = 0; i < pos && i < buf.length; i++) {
            if (buf[i] == '\n') {
                line++;
                column = 1;
            } else {
                column++;
            }
        }
        return line + ":" + column;
    }

    PositionedException error(String message) {
        return new PositionedException(message, this, null);
    }

    private boolean startsWith(String s) {
        if (pos + s.length() > buf.length) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (buf[pos + i] != s.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private void skipPast(String end) throws PositionedException {
        // Scanning starts at the opener itself; reaching the end of input without the terminator
        // throws.
        while (!startsWith(end)) {
            if (++pos >= buf.length) {
                throw error("'" + end + "' expected");
            }
        }
        pos += end.length();
    }

    private void skipSpace() {
        // Every char up to ' ', control chars included, counts as whitespace.
        while (pos < buf.length && buf[pos] <= ' ') {
            pos++;
        }
    }

    private String readName() throws PositionedException {
        int begin = pos;
        // Names end at whitespace, '/', '>' or '='; an empty name, as in "<>" or "< a>", throws.
        while (pos < buf.length && buf[pos] > ' ' && buf[pos] != '/' && buf[pos] != '>' && buf[pos] != '=') {
            pos++;
        }
        if (pos == begin) {
            throw error("name expected");
        }
        return new String(buf, begin, pos - begin);
    }

    // text up to 'stop', entities resolved; an unknown entity stays as written
    private void readText(StringBuffer sb, char stop) {
        // stop is '<' for text and the quote char for attribute values; the stop char itself is
        // left for the caller.
        while (pos < buf.length && buf[pos] != stop) {
            char c = buf[pos++];
            int semi = pos;
            // Looks for a ';' at most 10 chars after the '&'.
            while (c == '&' && semi < buf.length && semi - pos < 10 && buf[semi] != ';') {
                semi++;
            }
            int code = -1;
            if (c == '&' && semi < buf.length && buf[semi] == ';') {
                String ent = new String(buf, pos, semi - pos);
                if (ent.equals("lt")) {
                    code = '<';
                } else if (ent.equals("gt")) {
                    code = '>';
                } else if (ent.equals("amp")) {
                    code = '&';
                } else if (ent.equals("quot")) {
                    code = '"';
                } else if (ent.equals("apos")) {
                    code = '\'';
                } else if (ent.equals("nbsp")) {
                    code = 160;
                } else if (ent.startsWith("#")) {
                    try {
                        code = ent.startsWith("#x") || ent.startsWith("#X")
                                ? Integer.parseInt(ent.substring(2), 16) : Integer.parseInt(ent.substring(1));
                    } catch (Exception e) {
                    }
                }
            }
            // An unknown name, an unparsable number or a code above 0x10FFFF keeps the '&' as a
            // plain char, and the rest is read as ordinary text.
            if (code < 0 || code > 0x10FFFF) {
                sb.append(c);
            } else {
                pos = semi + 1;
                if (code > 0xFFFF) {
                    // Supplementary codes become a surrogate pair: 0x1F600 gives 0xD7C0 + 0x7D =
                    // 0xD83D and 0xDC00 | 0x200 = 0xDE00.
                    sb.append((char) (0xD7C0 + (code >> 10))).append((char) (0xDC00 | (code & 0x3FF)));
                } else {
                    sb.append((char) code);
                }
            }
        }
    }
}

/*
 * Stand-in (not part of the MIDlet): the XML tree of the stand-in server. It reads the program's requests
 * (UTF-8 XML text, root attributes = common parameters, children = fields) and writes the answers the
 * program's Codec decodes, in place of the original servers' wire format. It also keeps the server's own
 * data files (users, lists, orders, statistics) and reads the catalogue.
 */
package stubs.server;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

final class Node {
    final String name;
    String value = "";
    final Map<String, String> attrs = new LinkedHashMap<String, String>();
    final List<Node> kids = new ArrayList<Node>();

    Node(String name) {
        this.name = name;
    }

    Node(String name, String value) {
        this.name = name;
        this.value = value == null ? "" : value;
    }

    /** Adds a leaf child and returns this node. */
    Node put(String childName, Object childValue) {
        kids.add(new Node(childName, String.valueOf(childValue)));
        return this;
    }

    /** Sets the text of a child, adding the child when missing; returns this node. */
    Node set(String childName, Object childValue) {
        Node c = child(childName);
        if (c == null) {
            return put(childName, childValue);
        }
        c.value = String.valueOf(childValue);
        return this;
    }

    /** Adds a child and returns the child. */
    Node add(Node child) {
        kids.add(child);
        return child;
    }

    Node add(String childName) {
        return add(new Node(childName));
    }

    Node child(String childName) {
        for (Node n : kids) {
            if (n.name.equals(childName)) {
                return n;
            }
        }
        return null;
    }

    List<Node> all(String childName) {
        List<Node> out = new ArrayList<Node>();
        for (Node n : kids) {
            if (n.name.equals(childName)) {
                out.add(n);
            }
        }
        return out;
    }

    /** Text of a child, "" when absent. */
    String text(String childName) {
        Node n = child(childName);
        return n == null ? "" : n.value;
    }

    String attr(String key) {
        String v = attrs.get(key);
        return v == null ? "" : v;
    }

    int intAttr(String key, int def) {
        try {
            return Integer.parseInt(attr(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // ---- writing ----

    byte[] toBytes() {
        StringBuilder sb = new StringBuilder();
        write(sb);
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private void write(StringBuilder sb) {
        sb.append('<').append(name);
        for (Map.Entry<String, String> a : attrs.entrySet()) {
            sb.append(' ').append(a.getKey()).append("=\"");
            escape(sb, a.getValue(), true);
            sb.append('"');
        }
        sb.append('>');
        if (kids.isEmpty()) {
            escape(sb, value, false);
        } else {
            for (Node k : kids) {
                k.write(sb);
            }
        }
        sb.append("</").append(name).append('>');
    }

    static void escape(StringBuilder sb, String s, boolean attr) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '<') {
                sb.append("&lt;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else if (c == '&') {
                sb.append("&amp;");
            } else if (c == '"' && attr) {
                sb.append("&quot;");
            } else if (c == '\r') {
                sb.append("&#13;");
            } else {
                sb.append(c);
            }
        }
    }

    static String escape(String s) {
        StringBuilder sb = new StringBuilder();
        escape(sb, s, true);
        return sb.toString();
    }

    // ---- reading ----

    /**
     * Parses an XML document. With refs set (requests from the program), character references and
     * the five named entities left in text after XML decoding are decoded once more, since the program
     * escapes some values itself before its encoder writes them.
     */
    static Node parse(byte[] data, boolean refs) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(false);
        f.setExpandEntityReferences(false);
        try {
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception ignored) {
            // not supported by this parser: documents come from the program or our own files
        }
        DocumentBuilder b = f.newDocumentBuilder();
        b.setErrorHandler(new org.xml.sax.helpers.DefaultHandler()); // throws on errors, prints nothing
        Element root = b.parse(new ByteArrayInputStream(data)).getDocumentElement();
        return convert(root, refs);
    }

    private static Node convert(Element e, boolean refs) {
        Node n = new Node(e.getNodeName());
        NamedNodeMap am = e.getAttributes();
        for (int i = 0; i < am.getLength(); i++) {
            String v = am.item(i).getNodeValue();
            n.attrs.put(am.item(i).getNodeName(), refs ? decodeRefs(v) : v);
        }
        StringBuilder text = new StringBuilder();
        NodeList cl = e.getChildNodes();
        for (int i = 0; i < cl.getLength(); i++) {
            org.w3c.dom.Node c = cl.item(i);
            if (c.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                n.kids.add(convert((Element) c, refs));
            } else if (c.getNodeType() == org.w3c.dom.Node.TEXT_NODE
                    || c.getNodeType() == org.w3c.dom.Node.CDATA_SECTION_NODE) {
                text.append(c.getNodeValue());
            }
        }
        if (n.kids.isEmpty()) {
            n.value = refs ? decodeRefs(text.toString()) : text.toString();
        }
        return n;
    }

    /** Decodes &#xHHHH; &#DDD; &amp; &lt; &gt; &quot; &apos; (a second, lenient pass). */
    static String decodeRefs(String s) {
        if (s.indexOf('&') < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int semi = c == '&' ? s.indexOf(';', i) : -1;
            if (semi > i + 1 && semi - i <= 10) {
                String ent = s.substring(i + 1, semi);
                String rep = null;
                try {
                    if (ent.startsWith("#x") || ent.startsWith("#X")) {
                        rep = new String(Character.toChars(Integer.parseInt(ent.substring(2), 16)));
                    } else if (ent.startsWith("#")) {
                        rep = new String(Character.toChars(Integer.parseInt(ent.substring(1))));
                    }
                } catch (IllegalArgumentException e) {
                    rep = null;
                }
                if (ent.equals("amp")) {
                    rep = "&";
                } else if (ent.equals("lt")) {
                    rep = "<";
                } else if (ent.equals("gt")) {
                    rep = ">";
                } else if (ent.equals("quot")) {
                    rep = "\"";
                } else if (ent.equals("apos")) {
                    rep = "'";
                }
                if (rep != null) {
                    sb.append(rep);
                    i = semi + 1;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    // ---- data files ----

    static Node load(File file, String rootName) {
        if (file.isFile()) {
            try {
                return parse(Files.readAllBytes(file.toPath()), false);
            } catch (Exception e) {
                System.err.println("stand-in server: cannot read " + file + ": " + e);
            }
        }
        return new Node(rootName);
    }

    /** Writes the file through a temporary file, so a crash never leaves half a file. */
    void save(File file) {
        File tmp = new File(file.getPath() + ".tmp");
        try {
            OutputStream out = new FileOutputStream(tmp);
            try {
                out.write(toBytes());
            } finally {
                out.close();
            }
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            System.err.println("stand-in server: cannot write " + file + ": " + e);
        }
    }
}

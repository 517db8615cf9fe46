/*
 * Stand-in: the phone's SMS connection (WMA, JSR-120), which MicroEmulator lacks. MicroEmulator's Connector
 * looks up org.microemu.cldc.<scheme>.Connection for a scheme it does not know, so this class answers
 * Connector.open("sms://..."). Each text message given to send() is appended as one line,
 * "number<TAB>text" in UTF-8 (backslash, tab, CR and LF in the text written as \\ \t \r \n), to the file
 * named by the system property sms.record (default sms.txt in the working directory). When the system
 * property sms.center names the stand-in server's SMS centre (http://127.0.0.1:port/sms), the message is
 * also posted there with the phone's own number (system property phone.number) as its sender: the server
 * takes the messages to the service's numbers and writes the service's answer into the same record,
 * marked as received; it refuses a message to any other number (the payment number), which is only recorded.
 * Only text messages; a server connection (sms://:port) never receives anything.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

    private static final String PROTOCOL = "sms://";

    /** The address of a client connection; null for a server connection. */
    private String address;

    private boolean closed;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException {
        if (!name.startsWith(PROTOCOL)) {
            throw new IllegalArgumentException("Invalid Protocol " + name);
        }
        String target = name.substring(PROTOCOL.length());
        address = target.length() == 0 || target.charAt(0) == ':' ? null : name;
        return this;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String address) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("unsupported message type: " + type);
        }
        Text message = new Text();
        message.address = address;
        return message;
    }

    public void send(Message msg) throws IOException, InterruptedIOException {
        if (msg == null) {
            throw new NullPointerException();
        }
        if (closed) {
            throw new IOException("connection is closed");
        }
        if (!(msg instanceof Text)) {
            throw new IllegalArgumentException("not a text message");
        }
        String to = msg.getAddress();
        if (to == null || !to.startsWith(PROTOCOL) || to.length() == PROTOCOL.length()) {
            throw new IllegalArgumentException("no address: " + to);
        }
        String text = ((Text) msg).text;
        StringBuffer line = new StringBuffer(to.substring(PROTOCOL.length())).append('\t');
        for (int i = 0; text != null && i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                line.append("\\\\");
            } else if (c == '\t') {
                line.append("\\t");
            } else if (c == '\r') {
                line.append("\\r");
            } else if (c == '\n') {
                line.append("\\n");
            } else {
                line.append(c);
            }
        }
        line.append('\n');
        synchronized (Connection.class) {
            OutputStream out = new FileOutputStream(System.getProperty("sms.record", "sms.txt"), true);
            try {
                out.write(line.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        }
        String center = System.getProperty("sms.center", "");
        if (center.length() > 0) {
            HttpURLConnection http = (HttpURLConnection) new URL(center + "?from="
                    + URLEncoder.encode(System.getProperty("phone.number", ""), "UTF-8") + "&to="
                    + URLEncoder.encode(to.substring(PROTOCOL.length()), "UTF-8")).openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            OutputStream body = http.getOutputStream();
            body.write(text == null ? new byte[0] : text.getBytes("UTF-8"));
            body.close();
            http.getResponseCode(); // 404 for a number that is not the service's
            http.disconnect();
        }
    }

    public synchronized Message receive() throws IOException, InterruptedIOException {
        if (closed) {
            throw new IOException("connection is closed");
        }
        if (address != null) {
            throw new IOException("receive on a client connection");
        }
        // nothing ever arrives here: wait until the connection is closed
        while (!closed) {
            try {
                wait();
            } catch (InterruptedException e) {
                break;
            }
        }
        throw new InterruptedIOException("connection closed");
    }

    public void setMessageListener(MessageListener l) throws IOException {
        if (closed) {
            throw new IOException("connection is closed");
        }
        if (address != null) {
            throw new IOException("listener on a client connection");
        }
    }

    public int numberOfSegments(Message msg) {
        if (!(msg instanceof Text)) {
            return 0;
        }
        String text = ((Text) msg).text;
        int length = text == null ? 0 : text.length();
        boolean gsm = true;
        for (int i = 0; i < length; i++) {
            if (text.charAt(i) > 127) {
                gsm = false;
            }
        }
        int single = gsm ? 160 : 70;
        int part = gsm ? 153 : 67;
        return length <= single ? 1 : (length + part - 1) / part;
    }

    public synchronized void close() throws IOException {
        closed = true;
        notifyAll();
    }

    /** A text message made by this connection. */
    private static final class Text implements TextMessage {

        String address;
        String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String addr) {
            address = addr;
        }

        public Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String data) {
            text = data;
        }
    }
}

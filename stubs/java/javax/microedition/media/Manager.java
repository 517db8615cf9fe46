/*
 * Stand-in: replaces MicroEmulator's javax.microedition.media.Manager (MMAPI, JSR-135), whose
 * createPlayer(String) returns null for every locator. It comes ahead of the emulator on the class path.
 * It keeps the public shape of the emulator's Manager; only file:/// locators get a player (FilePlayer,
 * which reads the duration from the file's header and runs on the clock). Everything else is refused
 * with a MediaException, as on a phone without that feature.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;

public final class Manager {

    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static final String[] CONTENT_TYPES = { "audio/mpeg", "audio/aac", "audio/x-wav" };

    private static final String[] PROTOCOLS = { "file" };

    private Manager() {
    }

    public static String[] getSupportedContentTypes(String protocol) {
        if (protocol == null || "file".equals(protocol)) {
            return CONTENT_TYPES.clone();
        }
        return new String[0];
    }

    public static String[] getSupportedProtocols(String contentType) {
        if (contentType == null) {
            return PROTOCOLS.clone();
        }
        for (int i = 0; i < CONTENT_TYPES.length; i++) {
            if (CONTENT_TYPES[i].equals(contentType)) {
                return PROTOCOLS.clone();
            }
        }
        return new String[0];
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) {
            throw new IllegalArgumentException("locator is null");
        }
        if (!locator.startsWith("file:")) {
            throw new MediaException("unsupported locator: " + locator);
        }
        Player player = new FilePlayer(locator);
        // the emulator closes the players it knows of when the MIDlet ends
        synchronized (Manager.class) {
            MIDletBridge.addMediaPlayer(player);
        }
        return player;
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("stream is null");
        }
        throw new MediaException("playing from a stream is not supported");
    }

    public static void playTone(int note, int duration, int volume) throws MediaException {
        throw new MediaException("tones are not supported");
    }

    static void closed(Player player) {
        synchronized (Manager.class) {
            MIDletBridge.removeMediaPlayer(player);
        }
    }
}

/*
 * Stand-in: the phone's media player for a file:/// locator (MMAPI Player), given by the stand-in Manager
 * in place of MicroEmulator's, which cannot play a locator. It makes no sound. It opens the file through
 * the phone's file connection (JSR-75), takes the duration from the file's own header (MPEG audio: the
 * first frame header after any ID3v2 tag, and the Xing/Info frame count when present; AAC in ADTS frames:
 * the whole frames from the first one to the end, 1024 samples each at the header's sample rate, so that a
 * cache segment beginning or ending inside a frame counts only what it holds; WAV: the RIFF header's byte
 * rate and data size; otherwise TIME_UNKNOWN), and once started runs on the clock. Its own
 * event thread tells the listeners STARTED, STOPPED, END_OF_MEDIA (with the media time at the end),
 * VOLUME_CHANGED and CLOSED, as a phone's player does.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.control.VolumeControl;

final class FilePlayer implements Player, Runnable {

    /** How much of the file after the ID3v2 tags is searched for the first audio frame. */
    private static final int SCAN_BYTES = 65536;

    private static final int[][] BITRATES = {
        // MPEG-1 layer I, II, III
        { 0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448 },
        { 0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384 },
        { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 },
        // MPEG-2 and 2.5 layer I, II and III
        { 0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256 },
        { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 },
    };

    private static final int[][] SAMPLE_RATES = {
        { 11025, 12000, 8000 },  // MPEG-2.5
        null,
        { 22050, 24000, 16000 }, // MPEG-2
        { 44100, 48000, 32000 }, // MPEG-1
    };

    private static final int[] AAC_SAMPLE_RATES = {
        96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350
    };

    private final String contentType;
    private final long duration;
    private final Volume volume = new Volume();
    private final Vector<PlayerListener> listeners = new Vector<PlayerListener>();
    private final Vector<Object> events = new Vector<Object>();

    private int state = UNREALIZED;
    private long mediaTime;
    private long startedAt;
    private int loopCount = 1;
    private int loopsLeft = 1;

    FilePlayer(String locator) throws IOException {
        Connection connection = Connector.open(locator, Connector.READ);
        String type = null;
        long time = TIME_UNKNOWN;
        try {
            if (!(connection instanceof FileConnection)) {
                throw new IOException("not a file: " + locator);
            }
            FileConnection file = (FileConnection) connection;
            if (!file.exists() || file.isDirectory()) {
                throw new IOException("file not found: " + locator);
            }
            long size = file.fileSize();
            InputStream in = file.openInputStream();
            try {
                // the ID3v2 tags in front of MPEG audio
                byte[] head = new byte[10];
                long start = 0;
                int n = readFully(in, head, 0, 10);
                while (n == 10 && head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
                    long tag = 10 + ((head[6] & 0x7f) << 21 | (head[7] & 0x7f) << 14 | (head[8] & 0x7f) << 7
                            | (head[9] & 0x7f)) + ((head[5] & 0x10) != 0 ? 10 : 0);
                    skipFully(in, tag - 10);
                    start += tag;
                    n = readFully(in, head, 0, 10);
                }
                byte[] data = new byte[SCAN_BYTES];
                System.arraycopy(head, 0, data, 0, n);
                if (n == 10) {
                    n += readFully(in, data, 10, SCAN_BYTES - 10);
                }
                if (start == 0 && n >= 12 && tag(data, 0, "RIFF") && tag(data, 8, "WAVE")) {
                    type = "audio/x-wav";
                    time = wavDuration(data, n, size);
                } else {
                    int frame = findFrame(data, n);
                    if (frame >= 0 && frameHeader(data, frame)[1] == 0) {
                        type = "audio/aac";
                        time = adtsDuration(in, data, frame, n);
                    } else if (frame >= 0) {
                        type = "audio/mpeg";
                        time = mpegDuration(data, frame, n, size - start - frame);
                    }
                }
            } finally {
                in.close();
            }
        } finally {
            connection.close();
        }
        if (type == null) {
            String name = locator.toLowerCase();
            type = name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".wav") ? "audio/x-wav"
                    : "application/octet-stream";
        }
        this.contentType = type;
        this.duration = time;
        Thread thread = new Thread(this, "player " + locator.substring(locator.lastIndexOf('/') + 1));
        thread.setDaemon(true);
        thread.start();
    }

    // ---- reading the header ----

    private static int readFully(InputStream in, byte[] b, int off, int len) throws IOException {
        int total = 0;
        while (total < len) {
            int r = in.read(b, off + total, len - total);
            if (r < 0) {
                break;
            }
            total += r;
        }
        return total;
    }

    private static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            long s = in.skip(count);
            if (s <= 0) {
                if (in.read() < 0) {
                    return;
                }
                s = 1;
            }
            count -= s;
        }
    }

    private static boolean tag(byte[] b, int off, String tag) {
        for (int i = 0; i < 4; i++) {
            if (b[off + i] != tag.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static long uint32le(byte[] b, int off) {
        return (b[off] & 0xffL) | (b[off + 1] & 0xffL) << 8 | (b[off + 2] & 0xffL) << 16 | (b[off + 3] & 0xffL) << 24;
    }

    private static long uint32be(byte[] b, int off) {
        return (b[off] & 0xffL) << 24 | (b[off + 1] & 0xffL) << 16 | (b[off + 2] & 0xffL) << 8 | (b[off + 3] & 0xffL);
    }

    /** WAV: walks the RIFF chunks to "fmt " (byte rate) and "data" (size). */
    private static long wavDuration(byte[] b, int len, long fileSize) {
        long byteRate = 0;
        int pos = 12;
        while (pos + 8 <= len) {
            long size = uint32le(b, pos + 4);
            if (tag(b, pos, "fmt ") && pos + 20 <= len) {
                byteRate = uint32le(b, pos + 16);
            } else if (tag(b, pos, "data")) {
                long bytes = Math.min(size, fileSize - (pos + 8));
                return byteRate > 0 ? bytes * 1000000L / byteRate : TIME_UNKNOWN;
            }
            if (size > len) {
                break;
            }
            pos += 8 + (int) size + (int) (size & 1);
        }
        return TIME_UNKNOWN;
    }

    /**
     * The fields of an MPEG audio frame header: {version, layer, kbps, sample rate, frame bytes}, or null.
     * An ADTS (AAC) header is layer 0: {0, 0, 0, sample rate, frame bytes}.
     */
    private static int[] frameHeader(byte[] b, int off) {
        if ((b[off] & 0xff) != 0xff || (b[off + 1] & 0xe0) != 0xe0) {
            return null;
        }
        int version = (b[off + 1] >> 3) & 3;   // 0: 2.5, 2: 2, 3: 1
        int layer = 4 - ((b[off + 1] >> 1) & 3); // 1, 2, 3
        int bitrateIndex = (b[off + 2] >> 4) & 15;
        int rateIndex = (b[off + 2] >> 2) & 3;
        int padding = (b[off + 2] >> 1) & 1;
        if (layer == 4 && (b[off + 1] & 0xf6) == 0xf0) {
            int aacRate = (b[off + 2] >> 2) & 15;
            int length = (b[off + 3] & 3) << 11 | (b[off + 4] & 0xff) << 3 | (b[off + 5] & 0xff) >> 5;
            return aacRate < AAC_SAMPLE_RATES.length && length > 7
                    ? new int[] { 0, 0, 0, AAC_SAMPLE_RATES[aacRate], length } : null;
        }
        if (version == 1 || layer == 4 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return null;
        }
        int kbps = BITRATES[version == 3 ? layer - 1 : (layer == 1 ? 3 : 4)][bitrateIndex];
        int rate = SAMPLE_RATES[version][rateIndex];
        int bytes;
        if (layer == 1) {
            bytes = (12000 * kbps / rate + padding) * 4;
        } else if (layer == 3 && version != 3) {
            bytes = 72000 * kbps / rate + padding;
        } else {
            bytes = 144000 * kbps / rate + padding;
        }
        return new int[] { version, layer, kbps, rate, bytes };
    }

    /** The offset of the first frame header that the next frame (when within reach) confirms; -1 if none. */
    private static int findFrame(byte[] b, int len) {
        for (int i = 0; i + 7 <= len; i++) {
            int[] h = frameHeader(b, i);
            if (h == null) {
                continue;
            }
            int next = i + h[4];
            if (next + 7 > len) {
                return i;
            }
            int[] n = frameHeader(b, next);
            if (n != null && n[0] == h[0] && n[1] == h[1] && n[3] == h[3]) {
                return i;
            }
        }
        return -1;
    }

    /** MPEG audio: the Xing/Info frame count if present, else the byte length over the first frame's bitrate. */
    private static long mpegDuration(byte[] b, int frame, int len, long audioBytes) {
        int[] h = frameHeader(b, frame);
        int version = h[0];
        int layer = h[1];
        boolean mono = ((b[frame + 3] >> 6) & 3) == 3;
        int xing = frame + (version == 3 ? (mono ? 21 : 36) : (mono ? 13 : 21));
        if (xing + 16 <= len && (tag(b, xing, "Xing") || tag(b, xing, "Info"))) {
            long flags = uint32be(b, xing + 4);
            if ((flags & 1) != 0) {
                long frames = uint32be(b, xing + 8);
                int samples = layer == 1 ? 384 : (layer == 3 && version != 3) ? 576 : 1152;
                long time = frames * samples * 1000000L / h[3];
                if ((flags & 2) != 0) {
                    // a file cut short (still being written) plays only what it holds
                    long bytes = uint32be(b, xing + 12);
                    if (bytes > 0 && audioBytes < bytes) {
                        time = time * audioBytes / bytes;
                    }
                }
                return time;
            }
        }
        return audioBytes * 8000L / h[2];
    }

    /** ADTS (AAC): the whole frames from the first one to the end of the file, 1024 samples each. */
    private static long adtsDuration(InputStream in, byte[] b, int frame, int len) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write(b, frame, len - frame);
        for (int r; (r = in.read(b)) > 0;) {
            all.write(b, 0, r);
        }
        byte[] a = all.toByteArray();
        long frames = 0;
        int[] h;
        for (int pos = 0; pos + 7 <= a.length && (h = frameHeader(a, pos)) != null && pos + h[4] <= a.length;
                pos += h[4]) {
            frames++;
        }
        return frames * 1024 * 1000000L / frameHeader(a, 0)[3];
    }

    // ---- the clock and the events ----

    private static long clock() {
        return System.nanoTime() / 1000L;
    }

    private long now() {
        if (state != STARTED) {
            return mediaTime;
        }
        // Media time is the wall clock since start, capped at the duration; with TIME_UNKNOWN it
        // grows without end and END_OF_MEDIA is never posted, whereas an MMAPI player ends when
        // its data runs out.
        long t = mediaTime + clock() - startedAt;
        return duration != TIME_UNKNOWN && t > duration ? duration : t;
    }

    private void post(String event, Object data) {
        events.addElement(event);
        events.addElement(data);
        notifyAll();
    }

    private void checkOpen() {
        if (state == CLOSED) {
            throw new IllegalStateException("player is closed");
        }
    }

    private void checkRealized() {
        checkOpen();
        if (state == UNREALIZED) {
            throw new IllegalStateException("player is not realized");
        }
    }

    /** The event thread: delivers the events in order and ends the media when its time comes. */
    public void run() {
        while (true) {
            String event;
            Object data;
            synchronized (this) {
                if (events.isEmpty()) {
                    if (state == CLOSED) {
                        return;
                    }
                    long wait = 0;
                    if (state == STARTED && duration != TIME_UNKNOWN) {
                        long left = duration - now();
                        if (left <= 0) {
                            mediaTime = duration;
                            if (duration > 0 && (loopsLeft == -1 || --loopsLeft > 0)) {
                                startedAt = clock();
                                mediaTime = 0;
                            } else {
                                state = PREFETCHED;
                                loopsLeft = loopCount;
                            }
                            post(PlayerListener.END_OF_MEDIA, Long.valueOf(duration));
                            continue;
                        }
                        wait = left / 1000L + 1;
                    }
                    try {
                        wait(wait);
                    } catch (InterruptedException e) {
                        return;
                    }
                    continue;
                }
                event = (String) events.elementAt(0);
                data = events.elementAt(1);
                events.removeElementAt(0);
                events.removeElementAt(0);
            }
            PlayerListener[] targets;
            synchronized (this) {
                targets = listeners.toArray(new PlayerListener[listeners.size()]);
            }
            for (int i = 0; i < targets.length; i++) {
                try {
                    targets[i].playerUpdate(this, event, data);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    // ---- Player ----

    public synchronized void realize() throws MediaException {
        checkOpen();
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() throws MediaException {
        checkOpen();
        if (state < PREFETCHED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() throws MediaException {
        checkOpen();
        if (state == STARTED) {
            return;
        }
        if (duration != TIME_UNKNOWN && mediaTime >= duration) {
            mediaTime = 0;
        }
        // From UNREALIZED or REALIZED this goes straight to STARTED, while an MMAPI player
        // realizes and prefetches first; here that changes nothing else, since the file was read
        // in the constructor.
        state = STARTED;
        startedAt = clock();
        post(PlayerListener.STARTED, Long.valueOf(mediaTime));
    }

    public synchronized void stop() throws MediaException {
        checkOpen();
        if (state != STARTED) {
            return;
        }
        mediaTime = now();
        state = PREFETCHED;
        post(PlayerListener.STOPPED, Long.valueOf(mediaTime));
    }

    public synchronized void deallocate() {
        checkOpen();
        if (state == STARTED) {
            mediaTime = now();
            post(PlayerListener.STOPPED, Long.valueOf(mediaTime));
        }
        if (state > REALIZED) {
            state = REALIZED;
        }
    }

    public void close() {
        synchronized (this) {
            if (state == CLOSED) {
                return;
            }
            state = CLOSED;
            post(PlayerListener.CLOSED, null);
        }
        Manager.closed(this);
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        checkRealized();
        if (now < 0) {
            now = 0;
        }
        if (duration != TIME_UNKNOWN && now > duration) {
            now = duration;
        }
        mediaTime = now;
        startedAt = clock();
        notifyAll();
        return now;
    }

    public synchronized long getMediaTime() {
        checkOpen();
        return now();
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized long getDuration() {
        checkOpen();
        return duration;
    }

    public synchronized String getContentType() {
        checkRealized();
        return contentType;
    }

    public synchronized void setLoopCount(int count) {
        checkOpen();
        if (state == STARTED) {
            throw new IllegalStateException("player is started");
        }
        if (count == 0) {
            throw new IllegalArgumentException("loop count 0");
        }
        loopCount = count;
        loopsLeft = count;
    }

    public synchronized void addPlayerListener(PlayerListener listener) {
        checkOpen();
        if (listener != null && !listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public synchronized void removePlayerListener(PlayerListener listener) {
        checkOpen();
        listeners.removeElement(listener);
    }

    public synchronized Control[] getControls() {
        checkRealized();
        return new Control[] { volume };
    }

    public synchronized Control getControl(String type) {
        checkRealized();
        if (type == null) {
            throw new IllegalArgumentException("control type is null");
        }
        if (type.equals("VolumeControl") || type.equals("javax.microedition.media.control.VolumeControl")) {
            return volume;
        }
        return null;
    }

    /** The player's volume: level and mute are kept (nothing sounds). */
    private final class Volume implements VolumeControl {

        private int level = 100;
        private boolean muted;

        public int setLevel(int value) {
            synchronized (FilePlayer.this) {
                value = value < 0 ? 0 : value > 100 ? 100 : value;
                if (value != level) {
                    level = value;
                    changed();
                }
                return level;
            }
        }

        public int getLevel() {
            synchronized (FilePlayer.this) {
                return level;
            }
        }

        public void setMute(boolean mute) {
            synchronized (FilePlayer.this) {
                if (mute != muted) {
                    muted = mute;
                    changed();
                }
            }
        }

        public boolean isMuted() {
            synchronized (FilePlayer.this) {
                return muted;
            }
        }

        private void changed() {
            if (state != CLOSED) {
                post(PlayerListener.VOLUME_CHANGED, this);
            }
        }
    }
}

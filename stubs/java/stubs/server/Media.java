/*
 * Stand-in (not part of the MIDlet): makes the media files of the stand-in server from catalogue entries, in
 * place of the original song, ringtone and image servers. A song's download is MPEG-1 Layer III frames
 * (128 kbit/s, 44.1 kHz, mono, silent payload) whose count gives the song's duration; its stream is the
 * service's AAC trial stream: ADTS frames (AAC LC, 22.05 kHz, mono, silent payload), 2510 bytes for each
 * second of the song, the rate from which the program works out a stream's length. Ringtones are MIDI files
 * (or MP3 like songs); covers and icons are PNG images drawn with javax.imageio.
 */
package stubs.server;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

final class Media {
    static final int BITRATE = 128000;
    static final int SAMPLE_RATE = 44100;
    static final int SAMPLES_PER_FRAME = 1152;
    static final int AAC_SAMPLE_RATE = 22050;
    static final int AAC_BYTES_PER_SECOND = 2510;

    private Media() {
    }

    /**
     * MP3 of the given duration: frames of 417 or 418 bytes (padding bit set as the standard requires for
     * 44.1 kHz), so that bytes * 8 / 128000 is the duration in seconds.
     */
    static byte[] mp3(int seconds) {
        int frames = (int) Math.round(seconds * (double) SAMPLE_RATE / SAMPLES_PER_FRAME);
        long perFrame = 144L * BITRATE;            // frame length = 144 * bitrate / sample rate (+ padding)
        int total = (int) (frames * perFrame / SAMPLE_RATE);
        byte[] out = new byte[total];
        int pos = 0;
        for (int i = 0; i < frames; i++) {
            int size = (int) ((i + 1) * perFrame / SAMPLE_RATE - i * perFrame / SAMPLE_RATE);
            int pad = size - 417;
            out[pos] = (byte) 0xFF;
            out[pos + 1] = (byte) 0xFB;             // sync, MPEG-1, Layer III, no CRC
            out[pos + 2] = (byte) (0x90 | pad << 1); // 128 kbit/s, 44.1 kHz, padding
            out[pos + 3] = (byte) 0xC4;             // mono, original
            // side information and main data stay zero: every granule is silent
            pos += size;
        }
        return out;
    }

    /**
     * AAC trial stream of the given duration: ADTS frames of 1024 samples whose sizes share out
     * seconds * 2510 bytes, so that the frame count gives the duration and bytes / 2510 the seconds.
     */
    static byte[] aac(int seconds) {
        int frames = (int) Math.round(seconds * (double) AAC_SAMPLE_RATE / 1024);
        int total = seconds * AAC_BYTES_PER_SECOND;
        byte[] out = new byte[total];
        int pos = 0;
        for (int i = 0; i < frames; i++) {
            int size = (int) ((i + 1L) * total / frames - (long) i * total / frames);
            out[pos] = (byte) 0xFF;
            out[pos + 1] = (byte) 0xF1;                 // sync, MPEG-4, no CRC
            out[pos + 2] = (byte) 0x5C;                 // AAC LC, 22.05 kHz, mono
            out[pos + 3] = (byte) (0x40 | size >> 11);  // frame length (13 bits, header included)
            out[pos + 4] = (byte) (size >> 3);
            out[pos + 5] = (byte) (size << 5 | 0x1F);   // buffer fullness 0x7FF: variable rate
            out[pos + 6] = (byte) 0xFC;                 // one raw data block
            out[pos + 10] = 0x07;                       // a channel element with no spectral data (silent), END
            pos += size;
        }
        return out;
    }

    /** A small MIDI tune (format 0) of the given duration, made from the seed. */
    static byte[] midi(String seed, String title, int seconds) {
        Random rnd = new Random(seed.hashCode());
        int[] scale = {0, 2, 4, 7, 9, 12, 14, 16};
        final List<int[]> events = new ArrayList<int[]>(); // {tick, order, status, data1, data2}
        int tpq = 96;                                      // 120 bpm: a quarter note is 0.5 s
        int step = tpq / 4;                                // sixteenth notes
        int notes = seconds * 8;
        int prev = 2;
        for (int i = 0; i < notes; i++) {
            prev = Math.max(0, Math.min(scale.length - 1, prev + rnd.nextInt(3) - 1));
            int note = 67 + scale[prev];
            int t = i * step;
            events.add(new int[] {t, 1, 0x90, note, 90});
            events.add(new int[] {t + step - 4, 0, 0x80, note, 0});
            events.add(new int[] {t, 1, 0x90, note - 12, 50});
            events.add(new int[] {t + step - 4, 0, 0x80, note - 12, 0});
        }
        for (int t = 0; t < notes * step; t += tpq) {
            int bass = 36 + scale[rnd.nextInt(4)];
            events.add(new int[] {t, 1, 0x91, bass, 80});
            events.add(new int[] {t + tpq - 8, 0, 0x81, bass, 0});
        }
        Collections.sort(events, new Comparator<int[]>() {
            public int compare(int[] a, int[] b) {
                return a[0] != b[0] ? a[0] - b[0] : a[1] - b[1];
            }
        });
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        byte[] name = title.getBytes(StandardCharsets.UTF_8);
        track.write(0);
        track.write(0xFF);
        track.write(0x03);
        varLen(track, name.length);
        track.write(name, 0, name.length);
        track.write(new byte[] {0, (byte) 0xFF, 0x51, 0x03, 0x07, (byte) 0xA1, 0x20}, 0, 7); // tempo
        track.write(new byte[] {0, (byte) 0xC0, 0, 0, (byte) 0xC1, 32}, 0, 6);            // programs
        int last = 0;
        for (int[] e : events) {
            varLen(track, e[0] - last);
            last = e[0];
            track.write(e[2]);
            track.write(e[3]);
            track.write(e[4]);
        }
        track.write(new byte[] {0, (byte) 0xFF, 0x2F, 0}, 0, 4);
        byte[] body = track.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, (byte) tpq}, 0, 14);
        out.write(new byte[] {'M', 'T', 'r', 'k'}, 0, 4);
        int n = body.length;
        out.write(new byte[] {(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n}, 0, 4);
        out.write(body, 0, n);
        return out.toByteArray();
    }

    private static void varLen(ByteArrayOutputStream out, int value) {
        int buffer = value & 0x7F;
        while ((value >>>= 7) > 0) {
            buffer <<= 8;
            buffer |= (value & 0x7F) | 0x80;
        }
        while (true) {
            out.write(buffer & 0xFF);
            if ((buffer & 0x80) != 0) {
                buffer >>>= 8;
            } else {
                break;
            }
        }
    }

    /** A PNG picture (a record on a coloured ground) whose colours come from the seed. */
    static byte[] png(String seed, int w, int h, boolean disc) {
        Random rnd = new Random(seed.hashCode());
        Color a = Color.getHSBColor(rnd.nextFloat(), 0.55f, 0.85f);
        Color b = Color.getHSBColor(rnd.nextFloat(), 0.65f, 0.35f);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setPaint(new GradientPaint(0, 0, a, w, h, b));
        g.fillRect(0, 0, w, h);
        int d = Math.min(w, h) * 3 / 4;
        int x = (w - d) / 2;
        int y = (h - d) / 2;
        if (disc) {
            g.setColor(new Color(20, 20, 20));
            g.fillOval(x, y, d, d);
            g.setColor(new Color(60, 60, 60));
            for (int r = d / 2 - 4; r > d / 6; r -= Math.max(3, d / 20)) {
                g.drawOval(w / 2 - r, h / 2 - r, 2 * r, 2 * r);
            }
            g.setColor(a);
            g.fillOval(w / 2 - d / 6, h / 2 - d / 6, d / 3, d / 3);
        } else {
            g.setColor(Color.WHITE);
            g.fillRoundRect(x, y, d, d, d / 4, d / 4);
            g.setColor(b);
            g.fillOval(x + d / 6, y + d / 2, d / 3, d / 3);
            g.fillRect(x + d / 2 - d / 16, y + d / 6, d / 8, d / 2);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}

package unnamed;

import java.util.Random;

/**
 * Random bytes for the RSA padding: an RC4 stream keyed from the platform's secure random source where it has one
 * (java.security.SecureRandom), else from the clock, free memory and an object hash.
 */
public final class SecureRandomSource {
    private final int[] state = new int[256];
    private int x = 0;
    private int y = 0;

    public SecureRandomSource() {
        Random seed;
        try {
            // Loaded by name, so a platform without java.security.SecureRandom still works. Any
            // Throwable, NoClassDefFoundError included, takes the fallback.
            seed = (Random) Class.forName("java.security.SecureRandom").newInstance();
        } catch (Throwable e) {
            // The fallback seed mixes the clock, the hash shifted into the high 32 bits, and free
            // memory.
            seed = new Random(System.currentTimeMillis() ^ ((long) System.identityHashCode(this) << 32)
                    ^ Runtime.getRuntime().freeMemory());
        }
        int[] key = new int[256];
        for (int i = 0; i < 256; i++) {
            // Only the low byte of each nextInt goes into the 256-byte key.
            key[i] = seed.nextInt() & 0xFF;
            state[i] = i;
        }
        int j = 0;
        // RC4 key schedule.
        for (int i = 0; i < 256; i++) {
            j = (j + state[i] + key[i]) & 0xFF;
            int t = state[i];
            state[i] = state[j];
            state[j] = t;
        }
        fill(new byte[256]);    // drop the weak first bytes of the stream
    }

    /**
     * Each call continues the same stream. It is not synchronized, so callers sharing an instance
     * must not fill at the same time.
     */
    public final void fill(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            x = (x + 1) & 0xFF;
            y = (y + state[x]) & 0xFF;
            int t = state[x];
            state[x] = state[y];
            state[y] = t;
            bytes[i] = (byte) state[(state[x] + state[y]) & 0xFF];
        }
    }
}

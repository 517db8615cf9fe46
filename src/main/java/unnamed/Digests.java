/*
 * Computes MD5 in one pass. The UTF-8 bytes are packed little-endian into 32-bit words with
 * padding and length already in place. Each 64-byte block then runs 64 steps over a four-word
 * state, and the state's bytes become the hex text.
 */
package unnamed;

/**
 * MD5 of a string's UTF-8 bytes as 32 lowercase hex digits.
 */
public final class Digests {
    private static final int[] K = {
            0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee,
            0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
            0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be,
            0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
            0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa,
            0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
            0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed,
            0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
            0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c,
            0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
            0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05,
            0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
            0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039,
            0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
            0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1,
            0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391};
    /**
     * Rotate amounts, four per round. Step i uses entry ((i >> 4) << 2) | (i & 3), so step 17 uses
     * index 5, a rotation of 9.
     */
    private static final int[] SHIFTS = {7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21};

    public static String digest(String text) {
        byte[] message;
        try {
            message = text.getBytes("UTF-8");
        } catch (Exception e) {
            message = text.getBytes();
        }
        // padding: 0x80, zeros, then the bit length (little-endian) in the last 8 bytes
        int blocks = ((message.length + 8) >> 6) + 1;
        int[] words = new int[blocks * 16];
        for (int i = 0; i < message.length; i++) {
            words[i >> 2] |= (message[i] & 0xFF) << ((i & 3) << 3);
        }
        words[message.length >> 2] |= 0x80 << ((message.length & 3) << 3);
        long bitLength = (long) message.length << 3;
        words[blocks * 16 - 2] = (int) bitLength;
        words[blocks * 16 - 1] = (int) (bitLength >>> 32);

        int[] state = {0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476};
        for (int block = 0; block < blocks * 16; block += 16) {
            int a = state[0];
            int b = state[1];
            int c = state[2];
            int d = state[3];
            for (int i = 0; i < 64; i++) {
                int f;
                int g;
                if (i < 16) {
                    f = (b & c) | (~b & d);
                    g = i;
                } else if (i < 32) {
                    f = (d & b) | (~d & c);
                    g = (5 * i + 1) & 15;
                } else if (i < 48) {
                    f = b ^ c ^ d;
                    g = (3 * i + 5) & 15;
                } else {
                    f = c ^ (b | ~d);
                    g = (7 * i) & 15;
                }
                // g picks which message word each step reads; the int sums wrap at 32 bits as MD5
                // requires.
                int x = a + f + K[i] + words[block + g];
                int s = SHIFTS[((i >> 4) << 2) | (i & 3)];
                a = d;
                d = c;
                c = b;
                // Only the new b is computed here; the other three words move along one place
                // above.
                b += (x << s) | (x >>> (32 - s));
            }
            state[0] += a;
            state[1] += b;
            state[2] += c;
            state[3] += d;
        }

        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < 16; i++) {
            // Output bytes come from each state word lowest byte first, two hex digits per byte.
            int v = (state[i >> 2] >>> ((i & 3) << 3)) & 0xFF;
            hex.append("0123456789abcdef".charAt(v >> 4)).append("0123456789abcdef".charAt(v & 15));
        }
        return hex.toString();
    }
}

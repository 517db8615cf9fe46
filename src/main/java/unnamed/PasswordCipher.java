/*
 * Encrypts text with a 64-bit block cipher built from the lookup tables below. setKey derives
 * sixteen 48-bit round keys into subkeys. encrypt pads the text, runs each 8-byte block through
 * encryptBlock and appends 16 hex digits per block. setKey must be called before encrypt, because
 * encryptBlock reads the subkeys it fills; calling setKey again overwrites all sixteen.
 */
package unnamed;

// DES/ECB/PKCS5Padding over the UTF-8 text, key = the 8 key characters' bytes, result as lowercase hex (the cpc field)
public final class PasswordCipher {
    /**
     * Each table entry is a 1-based bit position read by permute; IP reorders each input block
     * before the rounds and FP reorders the joined halves after them.
     */
    private static final byte[] IP = {
            58, 50, 42, 34, 26, 18, 10, 2, 60, 52, 44, 36, 28, 20, 12, 4,
            62, 54, 46, 38, 30, 22, 14, 6, 64, 56, 48, 40, 32, 24, 16, 8,
            57, 49, 41, 33, 25, 17, 9, 1, 59, 51, 43, 35, 27, 19, 11, 3,
            61, 53, 45, 37, 29, 21, 13, 5, 63, 55, 47, 39, 31, 23, 15, 7};
    private static final byte[] FP = {
            40, 8, 48, 16, 56, 24, 64, 32, 39, 7, 47, 15, 55, 23, 63, 31,
            38, 6, 46, 14, 54, 22, 62, 30, 37, 5, 45, 13, 53, 21, 61, 29,
            36, 4, 44, 12, 52, 20, 60, 28, 35, 3, 43, 11, 51, 19, 59, 27,
            34, 2, 42, 10, 50, 18, 58, 26, 33, 1, 41, 9, 49, 17, 57, 25};
    /**
     * Expands the 32-bit right half to 48 bits; some positions appear twice, such as 4 and 5.
     */
    private static final byte[] E = {
            32, 1, 2, 3, 4, 5, 4, 5, 6, 7, 8, 9, 8, 9, 10, 11, 12, 13, 12, 13, 14, 15, 16, 17,
            16, 17, 18, 19, 20, 21, 20, 21, 22, 23, 24, 25, 24, 25, 26, 27, 28, 29, 28, 29, 30, 31, 32, 1};
    /**
     * Reorders the 32 bits produced by the eight S lookups.
     */
    private static final byte[] P = {
            16, 7, 20, 21, 29, 12, 28, 17, 1, 15, 23, 26, 5, 18, 31, 10,
            2, 8, 24, 14, 32, 27, 3, 9, 19, 13, 30, 6, 22, 11, 4, 25};
    /**
     * Selects 56 of the 64 key bits; positions 8, 16 up to 64 never appear, so the lowest bit of
     * each key byte has no effect.
     */
    private static final byte[] PC1 = {
            57, 49, 41, 33, 25, 17, 9, 1, 58, 50, 42, 34, 26, 18,
            10, 2, 59, 51, 43, 35, 27, 19, 11, 3, 60, 52, 44, 36,
            63, 55, 47, 39, 31, 23, 15, 7, 62, 54, 46, 38, 30, 22,
            14, 6, 61, 53, 45, 37, 29, 21, 13, 5, 28, 20, 12, 4};
    /**
     * Picks 48 of the 56 bits of the joined c and d halves for each round key.
     */
    private static final byte[] PC2 = {
            14, 17, 11, 24, 1, 5, 3, 28, 15, 6, 21, 10, 23, 19, 12, 4, 26, 8, 16, 7, 27, 20, 13, 2,
            41, 52, 31, 37, 47, 55, 30, 40, 51, 45, 33, 48, 44, 49, 39, 56, 34, 53, 46, 42, 50, 36, 29, 32};
    /**
     * Left-rotation amounts for c and d per round; they add up to 28, one full turn of each 28-bit
     * half.
     */
    private static final byte[] ROTATIONS = {1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1};
    /**
     * Eight boxes of 64 entries each, read as four rows of 16 by the index built in encryptBlock;
     * every entry fits in 4 bits.
     */
    private static final byte[][] S = {
            {14, 4, 13, 1, 2, 15, 11, 8, 3, 10, 6, 12, 5, 9, 0, 7, 0, 15, 7, 4, 14, 2, 13, 1, 10, 6, 12, 11, 9, 5, 3, 8,
             4, 1, 14, 8, 13, 6, 2, 11, 15, 12, 9, 7, 3, 10, 5, 0, 15, 12, 8, 2, 4, 9, 1, 7, 5, 11, 3, 14, 10, 0, 6, 13},
            {15, 1, 8, 14, 6, 11, 3, 4, 9, 7, 2, 13, 12, 0, 5, 10, 3, 13, 4, 7, 15, 2, 8, 14, 12, 0, 1, 10, 6, 9, 11, 5,
             0, 14, 7, 11, 10, 4, 13, 1, 5, 8, 12, 6, 9, 3, 2, 15, 13, 8, 10, 1, 3, 15, 4, 2, 11, 6, 7, 12, 0, 5, 14, 9},
            {10, 0, 9, 14, 6, 3, 15, 5, 1, 13, 12, 7, 11, 4, 2, 8, 13, 7, 0, 9, 3, 4, 6, 10, 2, 8, 5, 14, 12, 11, 15, 1,
             13, 6, 4, 9, 8, 15, 3, 0, 11, 1, 2, 12, 5, 10, 14, 7, 1, 10, 13, 0, 6, 9, 8, 7, 4, 15, 14, 3, 11, 5, 2, 12},
            {7, 13, 14, 3, 0, 6, 9, 10, 1, 2, 8, 5, 11, 12, 4, 15, 13, 8, 11, 5, 6, 15, 0, 3, 4, 7, 2, 12, 1, 10, 14, 9,
             10, 6, 9, 0, 12, 11, 7, 13, 15, 1, 3, 14, 5, 2, 8, 4, 3, 15, 0, 6, 10, 1, 13, 8, 9, 4, 5, 11, 12, 7, 2, 14},
            {2, 12, 4, 1, 7, 10, 11, 6, 8, 5, 3, 15, 13, 0, 14, 9, 14, 11, 2, 12, 4, 7, 13, 1, 5, 0, 15, 10, 3, 9, 8, 6,
             4, 2, 1, 11, 10, 13, 7, 8, 15, 9, 12, 5, 6, 3, 0, 14, 11, 8, 12, 7, 1, 14, 2, 13, 6, 15, 0, 9, 10, 4, 5, 3},
            {12, 1, 10, 15, 9, 2, 6, 8, 0, 13, 3, 4, 14, 7, 5, 11, 10, 15, 4, 2, 7, 12, 9, 5, 6, 1, 13, 14, 0, 11, 3, 8,
             9, 14, 15, 5, 2, 8, 12, 3, 7, 0, 4, 10, 1, 13, 11, 6, 4, 3, 2, 12, 9, 5, 15, 10, 11, 14, 1, 7, 6, 0, 8, 13},
            {4, 11, 2, 14, 15, 0, 8, 13, 3, 12, 9, 7, 5, 10, 6, 1, 13, 0, 11, 7, 4, 9, 1, 10, 14, 3, 5, 12, 2, 15, 8, 6,
             1, 4, 11, 13, 12, 3, 7, 14, 10, 15, 6, 8, 0, 5, 9, 2, 6, 11, 13, 8, 1, 4, 10, 7, 9, 5, 0, 15, 14, 2, 3, 12},
            {13, 2, 8, 4, 6, 15, 11, 1, 10, 9, 3, 14, 5, 0, 12, 7, 1, 15, 13, 8, 10, 3, 7, 4, 12, 5, 6, 11, 0, 14, 9, 2,
             7, 11, 4, 1, 9, 12, 14, 2, 0, 6, 10, 13, 15, 3, 5, 8, 2, 1, 14, 7, 4, 10, 8, 13, 15, 12, 9, 0, 3, 5, 6, 11}};

    /**
     * Round keys in the low 48 bits of each long, filled by setKey in round order and read by
     * encryptBlock in the same order.
     */
    private final long[] subkeys = new long[16];

    public final void setKey(String key) {
        byte[] bytes;
        try {
            bytes = key.getBytes("UTF-8");
        } catch (Exception e) {
            // Falls back to the platform default encoding if UTF-8 is not supported.
            bytes = key.getBytes();
        }
        // Packs the first 8 bytes big-endian into one long, padding shorter keys with zero bytes
        // and dropping extra bytes; & 0xFF stops a negative byte such as -1 from sign-extending,
        // so it becomes 255.
        long k = 0;
        for (int i = 0; i < 8; i++) {
            k = (k << 8) | (i < bytes.length ? bytes[i] & 0xFF : 0);
        }
        // cd is 56 bits wide; c takes the upper 28 bits and d the lower 28.
        long cd = permute(k, PC1, 64);
        int c = (int) (cd >>> 28);
        int d = (int) (cd & 0xFFFFFFF);
        for (int round = 0; round < 16; round++) {
            int r = ROTATIONS[round];
            // A 28-bit left rotation whose mask clears the bits shifted above bit 27; with r = 1,
            // 0x8000001 becomes 0x0000003.
            c = ((c << r) | (c >>> (28 - r))) & 0xFFFFFFF;
            d = ((d << r) | (d >>> (28 - r))) & 0xFFFFFFF;
            // Rotations accumulate, so each round key comes from halves already rotated by every
            // earlier round.
            subkeys[round] = permute(((long) c << 28) | d, PC2, 56);
        }
    }

    public final String encrypt(String text) {
        byte[] data;
        try {
            data = text.getBytes("UTF-8");
        } catch (Exception e) {
            data = text.getBytes();
        }
        // pad is always 1 to 8: 5 bytes get 3 bytes of value 3, and 8 bytes get a whole extra
        // block of eight 8s, so input whose length is a multiple of 8 still grows by one block.
        int pad = 8 - data.length % 8;
        byte[] padded = new byte[data.length + pad];
        System.arraycopy(data, 0, padded, 0, data.length);
        for (int i = data.length; i < padded.length; i++) {
            padded[i] = (byte) pad;
        }
        StringBuffer hex = new StringBuffer();
        // Each 8-byte block is packed big-endian into a long and encrypted on its own, with no
        // link to the other blocks, then written as lowercase hex.
        for (int off = 0; off < padded.length; off += 8) {
            long block = 0;
            for (int i = 0; i < 8; i++) {
                block = (block << 8) | (padded[off + i] & 0xFF);
            }
            block = encryptBlock(block);
            // shift steps through 60, 56 and on down to 0, giving exactly 16 digits per block,
            // highest nibble first, with leading zeros kept.
            for (int shift = 60; shift >= 0; shift -= 4) {
                hex.append("0123456789abcdef".charAt((int) (block >>> shift) & 15));
            }
        }
        return hex.toString();
    }

    /**
     * Runs 16 rounds on the two 32-bit halves: each round expands r, XORs in the round key,
     * applies the S lookups and P, XORs the result into l, then swaps the halves.
     */
    private long encryptBlock(long block) {
        long lr = permute(block, IP, 64);
        int l = (int) (lr >>> 32);
        int r = (int) lr;
        for (int round = 0; round < 16; round++) {
            // Masking with 0xFFFFFFFFL keeps a negative r from sign-extending into the high bits
            // before permute; x holds 48 bits.
            long x = permute(r & 0xFFFFFFFFL, E, 32) ^ subkeys[round];
            int sOut = 0;
            for (int box = 0; box < 8; box++) {
                // Box 0 reads the top six bits, 47 to 42, of x, and box 7 reads the lowest six.
                int six = (int) (x >>> (42 - 6 * box)) & 0x3F;
                // The outer two bits of six pick the row and the middle four pick the column: six
                // = 0x21 (binary 100001) gives 0x20 | 0x10 | 0 = 48, which is row 3, column 0.
                sOut = (sOut << 4) | S[box][(six & 0x20) | ((six & 1) << 4) | ((six >> 1) & 0xF)];
            }
            int f = (int) permute(sOut & 0xFFFFFFFFL, P, 32);
            int next = l ^ f;
            l = r;
            r = next;
        }
        // Joining with r high and l low undoes the swap made by the last round before FP is
        // applied.
        return permute(((r & 0xFFFFFFFFL) << 32) | (l & 0xFFFFFFFFL), FP, 64);
    }

    // table entries count bits from 1 = most significant of an inBits-wide value
    private static long permute(long in, byte[] table, int inBits) {
        long out = 0;
        for (int i = 0; i < table.length; i++) {
            // Entry 1 with inBits 64 shifts by 63 and takes the top bit; each entry appends one
            // bit, so the output width equals table.length.
            out = (out << 1) | ((in >>> (inBits - table[i])) & 1);
        }
        return out;
    }
}

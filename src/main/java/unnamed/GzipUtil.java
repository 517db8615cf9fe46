/*
 * decompress finds where the deflate data starts from a gzip header (skipping its optional fields)
 * or a zlib header, otherwise taking the bytes as raw deflate, then runs one instance over them.
 * inflate reads each block header and hands the block to stored, to codes with the fixed tables
 * built once in the static block, or to dynamic, which builds tables from the block header and
 * then calls codes. All of them read through bits, which shares the bit buffer and input cursor
 * across blocks, and write into out, which ensure grows and back-references copy from. Malformed
 * input raises an exception that decompress turns into null.
 */
package unnamed;

/**
 * Inflates a gzip member (or a zlib stream, or raw deflate data); CLDC has no java.util.zip.
 */
public final class GzipUtil {
    /**
     * Length symbols 257 to 285 index these two tables: the length is the base plus that many
     * extra bits, e.g. symbol 265 (index 8) gives 11 plus one bit, so 11 or 12.
     */
    private static final int[] LENGTH_BASE = {3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31,
            35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258};
    private static final int[] LENGTH_EXTRA = {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2,
            3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0};
    /**
     * Distance codes 0 to 29 work the same way, e.g. code 4 gives 5 plus one extra bit, so 5 or 6.
     */
    private static final int[] DIST_BASE = {1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193,
            257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577};
    private static final int[] DIST_EXTRA = {0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6,
            7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13};
    // order of the code length code lengths in a dynamic block header
    private static final int[] ORDER = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};

    // Huffman codes as counts per length (1..15) and symbols in canonical order
    private static final short[] fixedLengthCount = new short[16];
    private static final short[] fixedLengthSymbol = new short[288];
    private static final short[] fixedDistCount = new short[16];
    private static final short[] fixedDistSymbol = new short[30];

    static {
        int[] lengths = new int[288];
        for (int i = 0; i < 288; i++) {
            // The fixed literal/length code: symbols 0 to 143 get 8-bit codes, 144 to 255 get 9,
            // 256 to 279 get 7 and 280 to 287 get 8.
            lengths[i] = i < 144 ? 8 : (i < 256 ? 9 : (i < 280 ? 7 : 8));
        }
        build(fixedLengthCount, fixedLengthSymbol, lengths, 0, 288);
        for (int i = 0; i < 30; i++) {
            // The first 30 entries are reused for the fixed distance code, where every code is 5
            // bits.
            lengths[i] = 5;
        }
        build(fixedDistCount, fixedDistSymbol, lengths, 0, 30);
    }

    private final byte[] in;
    private int inPos;
    /**
     * bitBuf holds bitCount bits already fetched from in but not yet consumed, the oldest in the
     * lowest bit.
     */
    private int bitBuf = 0;
    private int bitCount = 0;
    private byte[] out;
    /**
     * Only the first outLen bytes of out are data; the array is usually larger.
     */
    private int outLen = 0;

    private GzipUtil(byte[] data, int start, int sizeHint) {
        in = data;
        inPos = start;
        out = new byte[sizeHint];
    }

    /** The inflated bytes, or null when the data is not a readable deflate stream. */
    public static byte[] decompress(byte[] data) {
        try {
            int start = 0;
            // First guess at the output size; ensure grows out when it is exceeded.
            int size = data.length * 4 + 256;
            int b0 = data[0] & 0xFF;
            int b1 = data[1] & 0xFF;
            if (b0 == 0x1F && b1 == 0x8B) {
                // Byte 2 is the compression method, and only 8 (deflate) is accepted.
                if (data[2] != 8) {
                    return null;
                }
                // The fixed gzip header is 10 bytes; these flag bits say which optional fields
                // follow it.
                int flags = data[3];
                start = 10;
                if ((flags & 4) != 0) {     // FEXTRA
                    // FEXTRA is a two-byte little-endian length followed by that many bytes.
                    start += 2 + ((data[start] & 0xFF) | (data[start + 1] & 0xFF) << 8);
                }
                if ((flags & 8) != 0) {     // FNAME
                    // Skips the zero-terminated field including its zero byte.
                    while (data[start++] != 0) {
                    }
                }
                if ((flags & 16) != 0) {    // FCOMMENT
                    while (data[start++] != 0) {
                    }
                }
                if ((flags & 2) != 0) {     // FHCRC
                    start += 2;
                }
                // ISIZE from the trailer sizes the output when it is plausible
                int n = data.length;
                int isize = (data[n - 4] & 0xFF) | (data[n - 3] & 0xFF) << 8 | (data[n - 2] & 0xFF) << 16 | (data[n - 1] & 0xFF) << 24;
                // Deflate cannot expand data more than about 1032 times, so a larger ISIZE, or a
                // zero or negative one, keeps the guess; e.g. 1000 input bytes claiming 2,000,000
                // gives 1937 > 1000, so the size stays 4256.
                if (isize > 0 && isize / 1032 <= n) {
                    size = isize;
                }
            } else if ((b0 & 0x0F) == 8 && ((b0 << 8) | b1) % 31 == 0) {
                start = 2;                  // zlib header
            }
            GzipUtil inflater = new GzipUtil(data, start, size);
            inflater.inflate();
            byte[] result = new byte[inflater.outLen];
            System.arraycopy(inflater.out, 0, result, 0, result.length);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    private void inflate() {
        int last;
        do {
            // Each block begins with BFINAL then the two-bit BTYPE; the loop stops after the block
            // marked final.
            last = bits(1);
            int type = bits(2);
            if (type == 0) {
                stored();
            } else if (type == 1) {
                codes(fixedLengthCount, fixedLengthSymbol, fixedDistCount, fixedDistSymbol);
            } else if (type == 2) {
                dynamic();
            } else {
                throw new RuntimeException("bad block type");
            }
        } while (last == 0);
    }

    private int bits(int n) {
        // Fetches whole bytes above the bits already held until n are there; n is at most 13 here,
        // so bitBuf never passes 20 bits, and fewer than 8 bits remain held after every call.
        while (bitCount < n) {
            if (inPos >= in.length) {
                throw new RuntimeException("out of input");
            }
            bitBuf |= (in[inPos++] & 0xFF) << bitCount;
            bitCount += 8;
        }
        // n = 0, for table entries with no extra bits, returns 0 without reading.
        int value = bitBuf & ((1 << n) - 1);
        bitBuf >>>= n;
        bitCount -= n;
        return value;
    }

    private void ensure(int n) {
        if (outLen + n > out.length) {
            // At least doubles, or grows straight to the size needed.
            byte[] bigger = new byte[Math.max(out.length * 2, outLen + n)];
            System.arraycopy(out, 0, bigger, 0, outLen);
            out = bigger;
        }
    }

    private void stored() {
        // Stored data starts at the next byte boundary; since fewer than 8 bits are held, these
        // are only the unread rest of a byte already taken, so inPos already points at LEN.
        bitBuf = 0;     // the rest of the current byte
        bitCount = 0;
        if (inPos + 4 > in.length) {
            throw new RuntimeException("out of input");
        }
        int len = (in[inPos] & 0xFF) | (in[inPos + 1] & 0xFF) << 8;
        int nlen = (in[inPos + 2] & 0xFF) | (in[inPos + 3] & 0xFF) << 8;
        inPos += 4;
        // LEN must equal the one's complement of NLEN, and the whole block must fit in the input.
        if (len != (~nlen & 0xFFFF) || inPos + len > in.length) {
            throw new RuntimeException("bad stored block");
        }
        ensure(len);
        System.arraycopy(in, inPos, out, outLen, len);
        inPos += len;
        outLen += len;
    }

    // returns 0 for a complete code, > 0 incomplete, < 0 over-subscribed
    private static int build(short[] count, short[] symbol, int[] lengths, int off, int n) {
        // Turns per-symbol code lengths into counts per length and a symbol list in canonical
        // order (by length, then symbol value); count[0] counts symbols with no code.
        for (int len = 0; len <= 15; len++) {
            count[len] = 0;
        }
        for (int s = 0; s < n; s++) {
            count[lengths[off + s]]++;
        }
        // All lengths zero is an empty code, reported as complete.
        if (count[0] == n) {
            return 0;
        }
        // left is the number of unused codes at each length: lengths {1, 1} use both 1-bit codes
        // and leave 0, while a lone length-1 symbol leaves 1, doubled at each longer length into a
        // positive result.
        int left = 1;
        for (int len = 1; len <= 15; len++) {
            left <<= 1;
            left -= count[len];
            if (left < 0) {
                return left;
            }
        }
        int[] offsets = new int[16];
        // offsets[len] is where the symbols of that length begin in symbol.
        for (int len = 1; len < 15; len++) {
            offsets[len + 1] = offsets[len] + count[len];
        }
        for (int s = 0; s < n; s++) {
            if (lengths[off + s] != 0) {
                symbol[offsets[lengths[off + s]]++] = (short) s;
            }
        }
        return left;
    }

    /**
     * Reads a canonical code one bit at a time, most significant code bit first: code holds the
     * bits read, first the first code of the current length and index the count of shorter
     * symbols. In the fixed distance code (30 symbols of length 5) lengths 1 to 4 have no codes, a
     * 5-bit code below 30 returns symbol[code], and codes 30 and 31 run on to the exception.
     */
    private int decode(short[] count, short[] symbol) {
        int code = 0;
        int first = 0;
        int index = 0;
        for (int len = 1; len <= 15; len++) {
            code |= bits(1);
            int c = count[len];
            if (code - c < first) {
                return symbol[index + (code - first)];
            }
            index += c;
            first = (first + c) << 1;
            code <<= 1;
        }
        throw new RuntimeException("bad code");
    }

    private void codes(short[] lengthCount, short[] lengthSymbol, short[] distCount, short[] distSymbol) {
        while (true) {
            int symbol = decode(lengthCount, lengthSymbol);
            // Below 256 is a literal byte, 256 ends the block, and anything above is a length.
            if (symbol < 256) {
                ensure(1);
                out[outLen++] = (byte) symbol;
            } else if (symbol == 256) {
                return;
            } else {
                symbol -= 257;
                // The fixed code defines symbols 286 and 287, which no stream may use.
                if (symbol >= 29) {
                    throw new RuntimeException("bad length");
                }
                int len = LENGTH_BASE[symbol] + bits(LENGTH_EXTRA[symbol]);
                symbol = decode(distCount, distSymbol);
                if (symbol >= 30) {
                    throw new RuntimeException("bad distance");
                }
                int dist = DIST_BASE[symbol] + bits(DIST_EXTRA[symbol]);
                // A distance can only reach back to the start of the output.
                if (dist > outLen) {
                    throw new RuntimeException("distance too far back");
                }
                ensure(len);
                // Copied one byte at a time so an overlap repeats recent output, e.g. distance 1
                // with length 5 writes the last byte five more times.
                for (int i = 0; i < len; i++) {
                    out[outLen] = out[outLen - dist];
                    outLen++;
                }
            }
        }
    }

    private void dynamic() {
        // HLIT, HDIST and HCLEN of the dynamic block header.
        int nlen = bits(5) + 257;
        int ndist = bits(5) + 1;
        int ncode = bits(4) + 4;
        if (nlen > 286 || ndist > 30) {
            throw new RuntimeException("bad counts");
        }
        // 316 holds the largest 286 + 30 lengths; the first 19 entries first take the code length
        // code's lengths, which build copies into its tables before the loop below overwrites
        // them, and entries not read stay 0.
        int[] lengths = new int[316];
        for (int i = 0; i < ncode; i++) {
            lengths[ORDER[i]] = bits(3);
        }
        short[] lengthCount = new short[16];
        short[] lengthSymbol = new short[288];
        short[] distCount = new short[16];
        short[] distSymbol = new short[30];
        // The code length code must be exactly complete; incomplete and over-subscribed both fail.
        if (build(lengthCount, lengthSymbol, lengths, 0, 19) != 0) {
            throw new RuntimeException("incomplete code length code");
        }
        int index = 0;
        while (index < nlen + ndist) {
            int symbol = decode(lengthCount, lengthSymbol);
            // 0 to 15 are lengths; 16 repeats the previous one 3 to 6 times, 17 writes 3 to 10
            // zeros and 18 writes 11 to 138 zeros, and a run may cross from the literal/length
            // lengths into the distance ones.
            if (symbol < 16) {
                lengths[index++] = symbol;
            } else {
                int len = 0;
                int repeat;
                if (symbol == 16) {
                    if (index == 0) {
                        throw new RuntimeException("repeat with no first length");
                    }
                    len = lengths[index - 1];
                    repeat = 3 + bits(2);
                } else if (symbol == 17) {
                    repeat = 3 + bits(3);
                } else {
                    repeat = 11 + bits(7);
                }
                if (index + repeat > nlen + ndist) {
                    throw new RuntimeException("too many lengths");
                }
                while (repeat-- > 0) {
                    lengths[index++] = len;
                }
            }
        }
        // Without a code for symbol 256 the block could never end.
        if (lengths[256] == 0) {
            throw new RuntimeException("no end-of-block code");
        }
        // an incomplete code is only allowed when it has a single symbol
        int left = build(lengthCount, lengthSymbol, lengths, 0, nlen);
        // nlen - count[0] is the number of symbols with codes, so an incomplete code passes only
        // with a single symbol.
        if (left < 0 || (left > 0 && nlen - lengthCount[0] != 1)) {
            throw new RuntimeException("bad literal/length code");
        }
        // The distance lengths follow the literal/length ones in the same array, from index nlen.
        left = build(distCount, distSymbol, lengths, nlen, ndist);
        if (left < 0 || (left > 0 && ndist - distCount[0] != 1)) {
            throw new RuntimeException("bad distance code");
        }
        codes(lengthCount, lengthSymbol, distCount, distSymbol);
    }
}

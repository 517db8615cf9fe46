/*
 * Holds a non-negative integer as little-endian 16-bit limbs inside ints, so a product of two
 * limbs always fits in a long. Each constructor fills a raw limb array and passes it through trim,
 * keeping the no-leading-zero rule that bitLength, modPow and toRadixString rely on. modPow
 * reduces after every multiplication with mod, a normalised long division, so intermediate values
 * stay below the square of the modulus. toRadixString recovers digits by repeated short division
 * of a copy of the limbs.
 */
package unnamed;

/**
 * Non-negative big integer, only what the RSA padding needs: from hex, from big-endian bytes,
 * from an int, bitLength, modPow and digits out. Magnitude in 16-bit limbs, least significant first.
 */
public final class BigNum {
    private final int[] limbs;   // no leading (most significant) zero limbs; zero is an empty array

    public BigNum(String hex) {
        // Four hex digits fill one limb, so (length + 3) / 4 limbs suffice; characters that
        // Character.digit rejects (it gives -1) are skipped and not counted, e.g. "1A2B3" gives
        // limbs {0xA2B3, 0x1}, and spare limbs left by skipped characters stay zero and are
        // trimmed away.
        int[] l = new int[(hex.length() + 3) / 4];
        int digits = 0;
        for (int i = hex.length() - 1; i >= 0; i--) {
            int d = Character.digit(hex.charAt(i), 16);
            if (d >= 0) {
                // digits >> 2 picks the limb and (digits & 3) << 2 the shift of 0, 4, 8 or 12
                // bits, filling from the last character upward.
                l[digits >> 2] |= d << ((digits & 3) << 2);
                digits++;
            }
        }
        limbs = trim(l);
    }

    /** Big-endian unsigned bytes. */
    public BigNum(byte[] bytes) {
        int[] l = new int[(bytes.length + 1) / 2];
        for (int i = 0; i < bytes.length; i++) {
            int k = bytes.length - 1 - i;
            // k counts bytes from the least significant end: even k goes in the low byte of limb k
            // / 2, odd k in the high byte, so {0x01, 0x02, 0x03} gives {0x0203, 0x01}.
            l[k >> 1] |= (bytes[i] & 0xFF) << ((k & 1) << 3);
        }
        limbs = trim(l);
    }

    public BigNum(int value) {
        // The unsigned shift takes the top 16 bits as they stand, so 65537 gives {1, 1} and a
        // negative int is read as its unsigned 32-bit value.
        int[] l = {value & 0xFFFF, value >>> 16};
        limbs = trim(l);
    }

    private BigNum(int[] l) {
        limbs = trim(l);
    }

    public final int bitLength() {
        if (limbs.length == 0) {
            return 0;
        }
        int top = limbs[limbs.length - 1];
        int bits = 0;
        while (top != 0) {
            bits++;
            top >>>= 1;
        }
        // Every lower limb counts a full 16 bits, e.g. {0x0203, 0x01} has a 1-bit top limb and
        // gives 17.
        return (limbs.length - 1) * 16 + bits;
    }

    /** this^exponent mod modulus, or null for a zero modulus. */
    public final BigNum modPow(BigNum exponent, BigNum modulus) {
        if (modulus.limbs.length == 0) {
            return null;
        }
        int[] m = modulus.limbs;
        int[] base = mod(limbs, m);
        // Reducing 1 makes a modulus of 1 yield zero; a zero exponent skips the loop and returns
        // this reduced 1.
        int[] result = mod(new int[]{1}, m);
        // Left-to-right square-and-multiply: for exponent 5 (binary 101) the result goes 1, b,
        // b^2, b^4, b^5, squaring at each bit and multiplying by base where the bit is set.
        for (int i = exponent.bitLength() - 1; i >= 0; i--) {
            result = mod(multiply(result, result), m);
            // i >> 4 is the limb holding bit i and i & 15 its place within that limb.
            if ((exponent.limbs[i >> 4] >>> (i & 15) & 1) != 0) {
                result = mod(multiply(result, base), m);
            }
        }
        return new BigNum(result);
    }

    public final String toRadixString(int radix) {
        if (limbs.length == 0) {
            return "0";
        }
        // The division below overwrites the limbs in place, so it works on a copy.
        int[] l = new int[limbs.length];
        System.arraycopy(limbs, 0, l, 0, l.length);
        int top = l.length;
        StringBuffer digits = new StringBuffer();
        while (top > 0) {
            int rest = 0;
            // Short division from the top limb down: rest < radix keeps (rest << 16) | l[i] within
            // an int for radixes up to 36, and the final rest is the next digit, least significant
            // first.
            for (int i = top - 1; i >= 0; i--) {
                int cur = (rest << 16) | l[i];
                l[i] = cur / radix;
                rest = cur % radix;
            }
            // The radix must lie between 2 and 36 for this lookup; e.g. 0x1F in radix 10 yields
            // '1' then '3', reversed below into "31".
            digits.append("0123456789abcdefghijklmnopqrstuvwxyz".charAt(rest));
            // Dropping zero top limbs shrinks the dividend so the loop ends once the quotient
            // reaches zero.
            while (top > 0 && l[top - 1] == 0) {
                top--;
            }
        }
        StringBuffer out = new StringBuffer();
        for (int i = digits.length() - 1; i >= 0; i--) {
            out.append(digits.charAt(i));
        }
        return out.toString();
    }

    private static int[] trim(int[] l) {
        int n = l.length;
        while (n > 0 && l[n - 1] == 0) {
            n--;
        }
        if (n == l.length) {
            // When nothing is trimmed the same array comes back, so the result can share storage
            // with the argument.
            return l;
        }
        int[] t = new int[n];
        System.arraycopy(l, 0, t, 0, n);
        return t;
    }

    private static int[] multiply(int[] a, int[] b) {
        int[] r = new int[a.length + b.length];
        for (int i = 0; i < a.length; i++) {
            long carry = 0;
            for (int j = 0; j < b.length; j++) {
                // At most (2^16 - 1)^2 plus two more 16-bit values, which stays below 2^32; the
                // part above 16 bits carries into the next limb.
                long t = (long) a[i] * b[j] + r[i + j] + carry;
                r[i + j] = (int) (t & 0xFFFF);
                carry = t >>> 16;
            }
            r[i + b.length] = (int) carry;
        }
        return trim(r);
    }

    // remainder of u / v (Knuth, algorithm D, base 2^16); v is non-zero and trimmed
    private static int[] mod(int[] u, int[] v) {
        // u is trimmed so its length is its true size; a u with fewer limbs than v is already the
        // remainder.
        u = trim(u);
        int n = v.length;
        if (u.length < n) {
            return u;
        }
        int m = u.length - n;
        int shift = 0;
        // Both numbers are shifted left until the divisor's top limb has its high bit set, which
        // keeps each quotient-digit estimate at most two too large; with shift 0 the >>> 16 terms
        // are 0 because limbs hold only 16 bits.
        while ((v[n - 1] << shift & 0x8000) == 0) {
            shift++;
        }
        int[] vn = new int[n];
        for (int i = n - 1; i >= 0; i--) {
            vn[i] = (v[i] << shift | (i > 0 ? v[i - 1] >>> (16 - shift) : 0)) & 0xFFFF;
        }
        // One extra limb takes the bits shifted out of u's top limb.
        int[] un = new int[u.length + 1];
        un[u.length] = u[u.length - 1] >>> (16 - shift);
        for (int i = u.length - 1; i >= 0; i--) {
            un[i] = (u[i] << shift | (i > 0 ? u[i - 1] >>> (16 - shift) : 0)) & 0xFFFF;
        }
        for (int j = m; j >= 0; j--) {
            // Estimates quotient digit j from the top two limbs of the current window over the
            // divisor's top limb.
            long num = ((long) un[j + n] << 16) | un[j + n - 1];
            long qhat = num / vn[n - 1];
            long rhat = num % vn[n - 1];
            // Lowers qhat while it is out of range or the second divisor limb shows it too large;
            // once rhat reaches 2^16 the test can no longer hold, so the loop stops.
            while (qhat >= 0x10000 || (n > 1 && qhat * vn[n - 2] > ((rhat << 16) | un[j + n - 2]))) {
                qhat--;
                rhat += vn[n - 1];
                if (rhat >= 0x10000) {
                    break;
                }
            }
            long borrow = 0;
            for (int i = 0; i < n; i++) {
                long p = qhat * vn[i];
                long t = un[i + j] - borrow - (p & 0xFFFF);
                un[i + j] = (int) (t & 0xFFFF);
                // The signed shift t >> 16 turns an underflow of this limb into extra borrow for
                // the next one.
                borrow = (p >>> 16) - (t >> 16);
            }
            long t = un[j + n] - borrow;
            if (t < 0) {
                // qhat was one too large: add v back
                long carry = 0;
                for (int i = 0; i < n; i++) {
                    long s = (long) un[i + j] + vn[i] + carry;
                    un[i + j] = (int) (s & 0xFFFF);
                    carry = s >>> 16;
                }
                t += carry;
            }
            un[j + n] = (int) (t & 0xFFFF);
        }
        // The remainder is the low n limbs of un, shifted back right by shift to undo the
        // normalisation.
        int[] r = new int[n];
        for (int i = 0; i < n; i++) {
            r[i] = (un[i] >>> shift | un[i + 1] << (16 - shift)) & 0xFFFF;
        }
        return trim(r);
    }
}

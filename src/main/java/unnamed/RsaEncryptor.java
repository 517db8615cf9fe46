/*
 * Encrypts a short string with an RSA public key set by setKey, which must be called before
 * encrypt. The text is UTF-8 encoded at the end of a block as long as the modulus, in PKCS#1 v1.5
 * type 2 form: 00 02, nonzero random bytes, 00, then the message. The block is raised to the
 * exponent modulo the modulus and returned as an even-length hex string, or null when the text is
 * too long.
 */
package unnamed;

public final class RsaEncryptor {
   private BigNum modulus = null;
   private int exponent = 0;

   public RsaEncryptor() {
      this.modulus = null;
      this.exponent = 0;
   }

   /**
    * A null or empty argument leaves the key unchanged. The exponent is parsed as hex into an int;
    * for example "10001" gives 65537.
    */
   public final void setKey(String modulusHex, String exponentHex) {
      if(modulusHex != null && exponentHex != null && modulusHex.length() > 0 && exponentHex.length() > 0) {
            this.modulus = new BigNum(modulusHex);
            this.exponent = Integer.parseInt(exponentHex, 16);
      }
   }

   public final String encrypt(String text) {
      // This starts as the modulus length in bytes, e.g. 1024 bits gives 128. It is then used as a
      // write position that counts down.
      int blockIndex = (this.modulus.bitLength() + 7) >> 3;
      BigNum padded;
      BigNum encrypted;

      // Each char adds 0, 1 or 2 extra bytes for its 1-, 2- or 3-byte UTF-8 form. For example, "a"
      // plus one CJK char gives 2 + 0 + 2 = 4.
      int byteCount = text.length();
      for(int c = 0; c < text.length(); ++c) {
         byteCount += text.charAt(c) < 0x80 ? 0 : (text.charAt(c) < 0x800 ? 1 : 2);
      }

      // type 2 padding needs at least 11 bytes beyond the message (in its UTF-8 form)
      if(blockIndex < byteCount + 11) {
         padded = null;
      } else {
         byte[] block = new byte[blockIndex];
         SecureRandomSource prng;
         byte[] randomBytes;
         int i = text.length() - 1;

         // Chars are taken last first and written from the block's end backward, so the bytes end
         // up in forward order.
         while(i >= 0 && blockIndex > 0) {
            int codePoint = text.charAt(i--);
            if(codePoint < 0x80) {
               block[--blockIndex] = (byte)codePoint;
            } else if(codePoint > 0x7F && codePoint < 0x800) {
               block[--blockIndex] = (byte)((codePoint & 0x3F) | 0x80);
               block[--blockIndex] = (byte)((codePoint >> 6) | 0xC0);
            } else {
               block[--blockIndex] = (byte)((codePoint & 0x3F) | 0x80);
               block[--blockIndex] = (byte)(((codePoint >> 6) & 0x3F) | 0x80);
               block[--blockIndex] = (byte)((codePoint >> 12) | 0xE0);
            }
         }

         block[--blockIndex] = 0;
         prng = new SecureRandomSource();
         randomBytes = new byte[blockIndex];

         // Each padding byte is the first byte of a fresh random fill, redrawn until it is
         // nonzero. This continues until only two positions remain.
         while(blockIndex > 2) {
            randomBytes[0] = 0;
            while(randomBytes[0] == 0) {
               prng.fill(randomBytes);
            }
            block[--blockIndex] = randomBytes[0];
         }

         // The leading 00 02 keeps the padded number below the modulus.
         block[--blockIndex] = 2;
         block[--blockIndex] = 0;

         padded = new BigNum(block);
      }

      if(padded == null) {
         return null;
      }

      encrypted = padded.modPow(new BigNum(this.exponent), this.modulus);
      if(encrypted == null) {
         return null;
      }

      String hexResult = encrypted.toRadixString(16);
      // An odd-length result gets a leading 0, so every byte is two hex digits.
      if((hexResult.length() & 1) == 0) {
         return hexResult;
      }
      return "0" + hexResult;
   }
}

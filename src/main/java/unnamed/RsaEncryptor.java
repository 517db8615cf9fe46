package unnamed;

public final class RsaEncryptor {
   private BigNum modulus = null;
   private int exponent = 0;

   public RsaEncryptor() {
      this.modulus = null;
      this.exponent = 0;
   }

   public final void setKey(String modulusHex, String exponentHex) {
      if(modulusHex != null && exponentHex != null && modulusHex.length() > 0 && exponentHex.length() > 0) {
            this.modulus = new BigNum(modulusHex);
            this.exponent = Integer.parseInt(exponentHex, 16);
      }
   }

   public final String encrypt(String text) {
      int blockIndex = (this.modulus.bitLength() + 7) >> 3;
      BigNum paddedTextAsBigNum;
      BigNum encrypted;

      int byteCount = text.length();
      for(int c = 0; c < text.length(); ++c) {
         byteCount += text.charAt(c) < 0x80 ? 0 : (text.charAt(c) < 0x800 ? 1 : 2);
      }

      // type 2 padding needs at least 11 bytes beyond the message (in its UTF-8 form)
      if(blockIndex < byteCount + 11) {
         paddedTextAsBigNum = null;
      } else {
         byte[] block = new byte[blockIndex];
         SecureRandomSource prng;
         byte[] tempTextBytes;
         int i = text.length() - 1;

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
         tempTextBytes = new byte[blockIndex];

         while(blockIndex > 2) {
            tempTextBytes[0] = 0;
            while(tempTextBytes[0] == 0) {
               prng.fill(tempTextBytes);
            }
            block[--blockIndex] = tempTextBytes[0];
         }

         block[--blockIndex] = 2;
         block[--blockIndex] = 0;

         paddedTextAsBigNum = new BigNum(block);
      }

      if(paddedTextAsBigNum == null) {
         return null;
      }

      encrypted = paddedTextAsBigNum.modPow(new BigNum(this.exponent), this.modulus);
      if(encrypted == null) {
         return null;
      }

      String hexResult = encrypted.toRadixString(16);
      if((hexResult.length() & 1) == 0) {
         return hexResult;
      }
      return "0" + hexResult;
   }
}

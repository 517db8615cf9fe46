/*
 * Inspects a char array once, at construction, and records what it finds as a copied payload and
 * bit flags. The public two-argument constructor runs the check over the whole array and then
 * stores the given offset over the -1 the private constructor set. The no-argument constructor
 * leaves every field at its default.
 */
package unnamed;

public final class DataHeaderParser {
   char[] buffer;
   char[] payload;
   int flags;
   int offset;

   public DataHeaderParser(int offset, char[] data) {
      // data.length is read before parseHeader's own null check, so this constructor needs a
      // non-null array.
      this(data, data.length);
      this.offset = offset;
   }

   private DataHeaderParser(char[] data, int length) {
      this.offset = -1;
      this.parseHeader(data, length);
   }

   private void parseHeader(char[] data, int length) {
      this.buffer = data;
      this.flags = 0;
      this.payload = null;
      if(data != null && length != 0) {
         // The header needs char 124 at index 0, at least six chars, and data[2], read as a signed
         // short, pointing inside the array at a char 69. A negative or too-large index fails the
         // check before it is used.
         if(length >= 3 && data[0] == 124 && (short)data[2] >= 0 && (short)data[2] < length && data[(short)data[2]] == 69 && length >= 6) {
            char marker;
            if((marker = data[3]) == 65) {
               char payloadLength = data[4];
               // The payload starts at index 6, so data[4] may be at most length - 6; a larger
               // value leaves payload null without an error.
               if(payloadLength <= length - 6) {
                  this.payload = new char[payloadLength];
                  System.arraycopy(data, 6, this.payload, 0, payloadLength);
               }
            } else if(marker == 94) {
               this.flags |= 2;
            }
         }

         // scans in steps of three chars; 'A' and '[' entries also skip their extra length
         for(int pos = 0; pos < length; pos += 3) {
            // Char 35 at a scanned position sets bit 1 and ends the scan. An 'A' or '[' at the
            // last index also ends it, with no flag. For '[' with data[pos + 1] == 2, pos moves 4
            // + 3 = 7.
            switch(data[pos]) {
            case 35:
               this.flags |= 1;
               return;
            case 65:
               if(pos + 1 >= length) {
                  return;
               }
               pos += data[pos + 1];
               break;
            case 91:
               if(pos + 1 >= length) {
                  return;
               }
               pos += data[pos + 1] << 1;
               break;
            default:
               break;
            }
         }

      }
   }

   public DataHeaderParser() {
   }
}

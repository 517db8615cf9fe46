/*
 * Escapes text for XML. The five special characters become named entities, characters above 127
 * become hexadecimal character references, and other ASCII is copied unchanged. An empty result
 * becomes a single space.
 */
package unnamed;

public final class XmlEscaper {
   public static String escapeXml(String text) {
      char[] chars = text.toCharArray();
      StringBuffer buffer = new StringBuffer();

      for(int index = 0; index < chars.length; ++index) {
         if (chars[index] == '&') {
            buffer.append("&amp;");
         } else if (chars[index] == '<') {
            buffer.append("&lt;");
         } else if (chars[index] == '>') {
            buffer.append("&gt;");
         } else if (chars[index] == '"') {
            buffer.append("&quot;");
         } else if (chars[index] == '\'') {
            buffer.append("&apos;");
         } else {
            String hex;
            // Characters 128 to 255 have two hex digits and are padded with 00; for example, é
            // (0xe9) gives &#x00e9;. Characters from 0x100 up already have three or four digits
            // and are used as they are.
            if ((hex = Integer.toHexString(chars[index])).length() == 2 && chars[index] > 127) {
               buffer.append("&#x").append("00").append(hex).append(";");
            } else if (hex.length() > 2) {
               buffer.append("&#x").append(hex).append(";");
            } else {
               buffer.append(chars[index]);
            }
         }
      }

      if (buffer.length() == 0) {
         buffer.append(" ");
      }

      return buffer.toString();
   }
}

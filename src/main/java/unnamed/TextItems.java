/*
 * Holds a string array with a separate count, both starting empty.
 */
package unnamed;

final class TextItems {
   public String[] items = new String[0];
   public int count = 0;
}

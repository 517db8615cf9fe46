/*
 * Reads two bundled glyph tables of fixed size into static arrays and turns custom text rendering
 * on, or back off if either read fails.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class FontLoader {
    public static byte[] fontZh = null;
    public static byte[] fontAsc = null;

    public static void loadFonts() {
        try {
            // Set first so any failure below lands in the catch that clears it again. A missing
            // resource gives a null stream, and a shorter file makes readFully throw EOFException.
            TextRenderer.customFontEnabled = true;

            // Load ASCII font data (non-Chinese glyphs)
            fontAsc = new byte[855];
            InputStream inputStream = "".getClass().getResourceAsStream("/font/asc.data");
            new DataInputStream(inputStream).readFully(fontAsc);
            inputStream.close();

            // Load Chinese font data (CJK glyphs)
            fontZh = new byte[376218];
            inputStream = "".getClass().getResourceAsStream("/font/zh.data");
            new DataInputStream(inputStream).readFully(fontZh);
            inputStream.close();

            System.gc();
        } catch (Exception e) {
            TextRenderer.customFontEnabled = false;
        }
    }
}

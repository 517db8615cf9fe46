/*
 * Measures, wraps and draws text either with the small system font or, when customFontEnabled,
 * with built-in bitmap glyphs. Characters below 128 use 6x12 glyphs from FontLoader.fontAsc; all
 * others use 12x12 glyphs from fontZh. wrapText relies on measureWidth, so wrapping follows the
 * same mode as drawing. drawText rasterises each glyph into a shared 12x12 ARGB buffer and blits
 * it with drawRGB, falling back to drawChar when a step throws. toGrayscale is a separate image
 * helper.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {
    /**
     * Scratch glyph, row-major with stride 12, reset from clearBuffer before each character.
     */
    private static int[] glyphBuffer = new int[144];
    /**
     * All zeros, so fully transparent; copied over glyphBuffer to blank it.
     */
    private static int[] clearBuffer = new int[144];
    private static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static boolean customFontEnabled = false;

    /**
     * Splits at each newline. It grows the prefix under test one character at a time, and once the
     * prefix is wider than maxWidth it emits the prefix minus its last character. Example: custom
     * font, "abcd", maxWidth 12: "ab" is 12 wide and fits, "abc" is 18 and breaks, giving "ab"
     * then "cd".
     */
    public static String[] wrapText(String text, int maxWidth) {
        int start = 0;
        int length = 0;
        Vector lines = new Vector();

        while (start + length < text.length()) {
            if (text.charAt(start + length) == '\n') {
                lines.addElement(text.substring(start, start + length));
                start += length + 1;
                length = 0;
                continue;
            }
            if (measureWidth(text.substring(start, start + length)) > maxWidth) {
                lines.addElement(text.substring(start, start + length - 1));
                start += length - 1;
                length = 0;
                continue;
            }
            length++;
        }

        // The remainder always becomes the last line, so empty text gives one empty line and a
        // trailing newline gives an empty final line.
        lines.addElement(text.substring(start, start + length));
        String[] result = new String[lines.size()];
        for (int k = 0; k < result.length; k++) {
            result[k] = (String)lines.elementAt(k);
        }
        return result;
    }

    /**
     * In custom mode each character below 128 adds 6 and any other adds 12. Example: "Hi" plus one
     * CJK character gives 6+6+12 = 24.
     */
    public static int measureWidth(String text) {
        if (!customFontEnabled) {
            return defaultFont.stringWidth(text);
        }
        char[] chars = text.toCharArray();
        int width = 0;
        for (int k = 0; k < chars.length; k++) {
            if (chars[k] < 128) {
                width += 6;
            } else {
                width += 12;
            }
        }
        return width;
    }

    public static void drawText(String text, int x, int y, int align, Graphics graphics) {
        if (!customFontEnabled) {
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            // System mode draws 2 pixels above y.
            graphics.drawString(text, x, y - 2, align);
            return;
        }
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        char[] chars = text.toCharArray();
        int textWidth = 0;
        // Forces full alpha so drawRGB with alpha processing paints set pixels opaque.
        int color = 0xFF000000 | graphics.getColor();

        for (int k = 0; k < chars.length; k++) {
            if (chars[k] < 128) {
                textWidth += 6;
            } else {
                textWidth += 12;
            }
        }

        // Anchors are applied for a 12-pixel-high run. RIGHT shifts x left by the whole width and
        // HCENTER by half. BOTTOM and BASELINE both lift y by 12, and VCENTER by 6. Example: width
        // 24 with HCENTER moves x left 12.
        if ((align & Graphics.RIGHT) == Graphics.RIGHT) x -= textWidth;
        if ((align & Graphics.HCENTER) == Graphics.HCENTER) x -= textWidth >> 1;
        if ((align & Graphics.BOTTOM) == Graphics.BOTTOM) y -= 12;
        if ((align & Graphics.BASELINE) == Graphics.BASELINE) y -= 12;
        if ((align & Graphics.VCENTER) == Graphics.VCENTER) y -= 6;

        int offset = 0;
        for (int charIndex = 0; charIndex < chars.length; charIndex++) {
            // Blanked for every character so pixels from a wider previous glyph do not carry over.
            System.arraycopy(clearBuffer, 0, glyphBuffer, 0, 144);
            char c;
            int advance;
            if ((c = chars[charIndex]) < 128) {
                advance = 6;
                try {
                    for (int row = 0; row < 12; row++) {
                        // Pixels outside the clip stay transparent; both clip bounds are tested
                        // inclusively.
                        if (y + row >= clipY && y + row <= clipY + clipHeight) {
                            for (int col = 0; col < 6; col++) {
                                // Each glyph is 9 bytes starting from code 32, with bit
                                // (row*6+col)%8 of byte (row*6+col)/8. Example: 'A' (65) starts at
                                // byte 297, and row 1, col 2 is bit index 8, which is byte 298,
                                // bit 0.
                                if (x + offset + col >= clipX && x + offset + col <= clipX + clipWidth &&
                                    (FontLoader.fontAsc[(c - 32) * 9 + ((row * 6 + col) >> 3)] &
                                     1 << (row * 6 + col) % 8) > 0) {
                                    glyphBuffer[row * 12 + col] = color;
                                }
                            }
                        }
                    }
                    // The buffer stride stays 12, so a 6-wide glyph fills only the left half; the
                    // right half stays transparent.
                    graphics.drawRGB(glyphBuffer, 0, 12, x + offset, y, 12, 12, true);
                } catch (Exception e) {
                    // A code below 32 or beyond the table indexes out of range and throws, so the
                    // character is drawn with the system font anchored TOP|LEFT (20).
                    graphics.drawChar(c, x + offset, y, 20);
                }
            } else {
                advance = 12;
                try {
                    for (int row = 0; row < 12; row++) {
                        if (y + row >= clipY && y + row <= clipY + clipHeight) {
                            for (int col = 0; col < 12; col++) {
                                // Each glyph is 18 bytes (144 bits) indexed from 19968 (U+4E00).
                                // Example: U+4E01 starts at byte 18.
                                if (x + offset + col >= clipX && x + offset + col <= clipX + clipWidth &&
                                    (FontLoader.fontZh[(c - 19968) * 18 + (row * 12 + col) / 8] &
                                     1 << (row * 12 + col) % 8) > 0) {
                                    glyphBuffer[row * 12 + col] = color;
                                }
                            }
                        }
                    }
                    graphics.drawRGB(glyphBuffer, 0, 12, x + offset, y, 12, 12, true);
                } catch (Exception e) {
                    // Anchor 65 is BASELINE|HCENTER, so the fallback is centred in the 12-pixel
                    // cell on its bottom edge.
                    graphics.drawChar(c, x + offset + 6, y + 12, 65);
                }
            }
            offset += advance;
        }
    }

    public static Image toGrayscale(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);

        for (int index = 0; index < pixels.length; index++) {
            int argb;
            int alpha = (argb = pixels[index]) >>> 24;
            int gray;
            // The weights sum to 1000 but the divisor is 2000, so gray spans 0..127. Example:
            // white gives 255000/2000 = 127. Alpha is carried over unchanged.
            gray = (299 * (argb >> 16 & 255) + 587 * (argb >> 8 & 255)
                    + 114 * (argb >> 0 & 255)) / 2000;

            pixels[index] = alpha << 24 | gray << 16 | gray << 8 | gray;
        }

        return Image.createRGBImage(pixels, image.getWidth(), image.getHeight(), true);
    }
}

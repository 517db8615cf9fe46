/*
 * Shows a scrollable about text. The constructor loads a bundled UTF-8 text resource, fills in the
 * version and wraps it into lines, and paint draws a title bar plus the rows starting at
 * lineOffset. Key presses and pointer drags move lineOffset within the same bounds. Key -7 or a
 * tap in the bottom-right corner hands control back to parentScreen, or to the player module when
 * there is none.
 */
package unnamed;

import java.io.InputStream;

public final class AboutScreen extends BaseCanvas {
    private String[] lines = new String[0];
    /**
     * Index of the first row shown; kept between 0 and lines.length minus the visible row count.
     */
    private int lineOffset = 0;
    private String version = "3.2.0";
    /**
     * lineOffset as it was at pointer press, so each drag is measured from where the gesture began
     * instead of adding up.
     */
    private int savedOffset = 0;

    /**
     * Sizes the buffer from available() minus the three skipped bytes and reads it in one call.
     * Any exception, such as a missing resource, is swallowed and leaves lines empty, so paint
     * draws no rows.
     */
    public AboutScreen() {
        try {
            InputStream is = getClass().getResourceAsStream("/about.txt");
            // skip the 3-byte UTF-8 byte order mark
            byte[] buf = new byte[is.available() - 3];
            is.skip(3L);
            is.read(buf);
            is.close();
            String text = new String(buf, "UTF-8").trim();
            // Only the first placeholder is replaced, by joining the text before it, version, and
            // the text after it.
            if (text.indexOf("${Version}") >= 0) {
                text = new StringBuffer().append(text.substring(0, text.indexOf("${Version}")))
                        .append(version)
                        .append(text.substring(text.indexOf("${Version}") + "${Version}".length(),
                                text.length())).toString();
            }
            // Wraps to the screen width less 15 pixels, leaving room for the 10-pixel left indent
            // used in paint.
            lines = TextRenderer.wrapText(text, Images.screenWidth - 15);
        } catch (Exception ex) {
        }
    }

    public final void paint() {
        BaseCanvas.resetClip();
        BaseCanvas.drawBackground();
        // Tiles the 80-pixel title image across the width, rounding up: a 240-pixel screen gives
        // 239/80+1 = 3 tiles, and 241 gives 4.
        int tiles = (Images.screenWidth - 1) / 80 + 1;
        for (int i = 0; i < tiles; i++) {
            BaseCanvas.graphics.drawImage(Images.titleBarImage, i * 80, 0, 20);
        }
        BaseCanvas.graphics.setColor(16777215);
        TextRenderer.drawText(StringTable.labels[57], Images.screenWidth / 2, 7, 17, BaseCanvas.graphics);
        // Clips rows to the band below the 30-pixel title bar, so scrolled text cannot draw over
        // it.
        BaseCanvas.graphics.setClip(0, 30, Images.screenWidth, Images.screenHeight - 65);
        BaseCanvas.graphics.setColor(16777215);
        int rowH = 20;
        for (int i = 0; i < lines.length; i++) {
            // On a 320-pixel screen (320-70)/20 = 12, so rows lineOffset through lineOffset+12 are
            // drawn, the last one partly clipped.
            if (i >= lineOffset && i <= lineOffset + (Images.screenHeight - 30 - 40) / rowH) {
                String text = lines[i].trim();
                TextRenderer.drawText(text, 10, 30 + (i - lineOffset) * rowH, 20, BaseCanvas.graphics);
            }
        }
        BaseCanvas.drawSoftKeys("", StringTable.labels[21]);
    }

    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -1:
                if (--lineOffset < 0) {
                    lineOffset = 0;
                }
                break;
            case -2:
                lineOffset++;
                // Caps the offset so the last row stays at the bottom: 30 rows on a 320-pixel
                // screen allow offsets up to 30-12 = 18. The zero check after it covers texts
                // shorter than one screen, where the cap is negative.
                if (lineOffset >= lines.length - (Images.screenHeight - 30 - 40) / 20) {
                    lineOffset = lines.length - (Images.screenHeight - 30 - 40) / 20;
                }
                if (lineOffset < 0) {
                    lineOffset = 0;
                }
                break;
            default:
                break;
        }
    }

    public final void keyReleased(int keyCode) {
        switch (keyCode) {
            case -7:
                if (parentScreen != null) {
                    parentScreen.onShow();
                } else {
                    AppState.playerModule.onShow();
                }
                break;
            default:
                break;
        }
    }

    public final boolean pointerPressed(int x, int y) {
        savedOffset = lineOffset;
        return true;
    }

    public final boolean pointerDragged(int x, int y) {
        // Each 20 pixels of drag from the press point moves one row, opposite to the finger:
        // dragging down 45 pixels gives 45/20 = 2 rows back.
        lineOffset = savedOffset - (y - pressY) / 20;
        if (lineOffset >= lines.length - (Images.screenHeight - 70) / 20) {
            lineOffset = lines.length - (Images.screenHeight - 70) / 20;
        }
        if (lineOffset < 0) {
            lineOffset = 0;
        }
        return true;
    }

    public final boolean handleTap(int x, int y) {
        // The hit area is the bottom 25 pixels of the rightmost 100 pixels; taps elsewhere are
        // consumed and ignored.
        if (y > Images.screenHeight - 25 && x > Images.screenWidth - 100) {
            if (parentScreen != null) {
                parentScreen.onShow();
            } else {
                AppState.playerModule.onShow();
            }
        }
        return true;
    }
}

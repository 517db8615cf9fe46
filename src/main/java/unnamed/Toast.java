/*
 * Shows a wrapped message centred on the screen for a set number of paints. show stores the lines
 * and a frame count in static fields. Each paint call draws the panel and uses up one frame until
 * none are left.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Short message drawn over the current screen for a number of frames; never blocks.
public final class Toast {
    private static String[] lines = null;
    private static int framesLeft = 0;

    public static void show(String message, int frames) {
        if (message == null) {
            message = "";
        }
        // Lines wrap 20 pixels narrower than the screen. A frame count of zero or less hides the
        // toast at once, which the tests use to clear it.
        lines = TextRenderer.wrapText(message, Images.screenWidth - 20);
        framesLeft = frames;
    }

    public static void paint(Graphics g) {
        // The static array is read once, so the loop keeps using the same lines even if show
        // replaces them during the paint.
        String[] text = lines;
        if (framesLeft <= 0 || text == null) {
            return;
        }
        framesLeft--;
        // Each line takes 20 pixels, plus 15, and the panel is centred vertically. For example, 2
        // lines give a height of 55, placed at y 132 on a screen 320 pixels high.
        int height = text.length * 20 + 15;
        int y = (Images.screenHeight - height) / 2;
        BaseCanvas.drawPanel(0, y, Images.screenWidth, height);
        g.setColor(Images.backgroundColor);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        for (int i = 0; i < text.length; i++) {
            TextRenderer.drawText(text[i], Images.screenWidth / 2, y + 8 + i * 20, 17, g);
        }
        BaseCanvas.resetClip();
    }
}

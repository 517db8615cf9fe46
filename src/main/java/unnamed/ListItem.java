/*
 * One list row, 33 px tall, with a title on the left, an optional icon and a right-aligned
 * subtitle. When the row is selected it draws the ss1/ss2 highlight bar and, for titles too wide
 * for the row, slides the title back and forth. The slide advances on even
 * EventDispatcher.frameCount values, so a long title needs repeated redraws to move.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ListItem extends BaseItem
{
    /**
     * Horizontal shift of the title in pixels, zero or negative while scrolling; it is kept across
     * redraws and across deselection.
     */
    private int scrollOffset = 0;
    /**
     * Step added to scrollOffset per move, -1 or +1.
     */
    private int scrollDirection = -1;

    public ListItem() {
        height = 33;
    }

    public ListItem(String titleText, String valueText) {
        title = titleText;
        subtitle = valueText;
        height = 33;
    }

    public final void draw(Graphics graphics, int y, boolean selected) {
        BaseCanvas.saveClip();
        if (selected) {
            int titleWidth = TextRenderer.measureWidth(title);

            // Ping-pong scroll. At width 240 with a 250-px title, the offset falls until
            // 250+offset < 190, at -61, then turns and rises to +1, then turns again.
            if (titleWidth > Images.screenWidth - 55 && EventDispatcher.frameCount % 2 == 0) {
                scrollOffset += scrollDirection;
                if (scrollOffset > 0 || titleWidth + scrollOffset < Images.screenWidth - 50)
                    scrollDirection = -scrollDirection;
            }

            graphics.drawImage(Images.ss1Image, 0, y, 20);
            graphics.drawRegion(Images.ss1Image, 0, 0, Images.ss1Image.getWidth(), Images.ss1Image.getHeight(), Sprite.TRANS_MIRROR, Images.screenWidth - 20, y, 20);

            for (int i = 0; i < (Images.screenWidth - 40) / 20; ++i)
                graphics.drawImage(Images.ss2Image, 20 + i * 20, y, 20);

            if (icon != null)
                graphics.drawImage(icon, 6, y + 9, 20);

            // The title clip ends 40 px short of the right edge, leaving room for the subtitle. It
            // starts 15 px further right when an icon is drawn.
            if (icon == null)
                BaseCanvas.intersectClip(10, y, Images.screenWidth - 50, 25);
            else
                BaseCanvas.intersectClip(25, y, Images.screenWidth - 65, 25);

            graphics.setColor(16777215);
            int textX = icon == null ? 11 : 26;
            textX += scrollOffset;
            TextRenderer.drawText(title, textX, y + 10, 20, graphics);
            // The title's narrower clip is dropped before the subtitle is clipped to the full row
            // width.
            BaseCanvas.resetClip();
            BaseCanvas.intersectClip(10, y, Images.screenWidth - 20, 25);
            TextRenderer.drawText(subtitle, Images.screenWidth - 9, y + 10, 24, graphics);
        } else {
            // Unselected rows draw a border and grey text and do not advance the scroll;
            // scrollOffset keeps whatever value it last had.
            BaseCanvas.drawBorder(2, y, Images.screenWidth - 4, 32);

            if (icon != null)
                graphics.drawImage(icon, 5, y + 9, 20);

            BaseCanvas.intersectClip(10, y, Images.screenWidth - 20, 25);
            graphics.setColor(13421772);
            if (icon == null)
                BaseCanvas.intersectClip(10, y, Images.screenWidth - 50, 25);
            else
                BaseCanvas.intersectClip(25, y, Images.screenWidth - 65, 25);

            int textX = icon == null ? 10 : 25;
            TextRenderer.drawText(title, textX, y + 10, 20, graphics);
            BaseCanvas.resetClip();
            BaseCanvas.intersectClip(10, y, Images.screenWidth - 20, 25);
            TextRenderer.drawText(subtitle, Images.screenWidth - 10, y + 10, 24, graphics);
        }

        BaseCanvas.resetClip();
    }
}

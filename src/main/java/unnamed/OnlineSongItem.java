/*
 * A list row for an online song with a selected and an unselected form. The selected form is 53
 * pixels high, with a background strip, marquee title and singer, and below them either lyric text
 * or a rating label, stars and duration. The unselected form is 33 pixels high with a border and
 * static grey text. draw sets height on each call, so the row's size follows its last drawing.
 * Scroll offsets and directions persist between frames and advance only on even frame counts.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class OnlineSongItem extends BaseItem
{

    public OnlineSongItem()
    {
        singer = "";
        durationText = "";
        ratingLabel = "";
        rating = 0;
        lyricText = "";
        scrollOffset = 0;
        singerScrollOffset = 0;
        scrollDirection = -1;
        singerScrollDirection = -1;
        showLyric = false;
    }

    public final void draw(Graphics g, int y, boolean selected)
    {
        // Every path ends with restoreClip, which undoes this save, so the row leaves the clip as
        // it found it.
        BaseCanvas.saveClip();
        if(selected)
        {
            // Marquee scrolling for text wider than the available space
            int textWidth;
            // Example on a 240-pixel screen: the limit is 160, and a 200-pixel title moves left
            // one pixel every second frame. At offset -41 the right end (159) passes the limit, so
            // the direction flips. At offset 1 it flips back.
            if((textWidth = TextRenderer.measureWidth(title)) > Images.screenWidth - 80 && EventDispatcher.frameCount % 2 == 0)
            {
                scrollOffset += scrollDirection;
                if(scrollOffset > 0 || textWidth + scrollOffset < Images.screenWidth - 80)
                    scrollDirection = -scrollDirection;
            }
            // Anchor 20 is TOP|LEFT and 24 is TOP|RIGHT. The strip is sb1 at the left, sb1
            // mirrored at the right edge, and sb2 tiled in between. On a 240-pixel screen, (240 -
            // 40) / 20 gives 10 tiles covering x 20 to 219.
            int imageWidth = Images.sb1Image.getWidth();
            int imageHeight = Images.sb1Image.getHeight();
            g.drawImage(Images.sb1Image, 0, y - 1, 20);
            g.drawRegion(Images.sb1Image, 0, 0, imageWidth, imageHeight, Sprite.TRANS_MIRROR, Images.screenWidth - 20, y - 1, 20);
            int tile = 0;
            for(int tiles = (Images.screenWidth - 40) / 20; tile < tiles; tile++)
                g.drawImage(Images.sb2Image, 20 + tile * 20, y - 1, 20);

            if(icon != null)
                g.drawImage(icon, 5, y + 6, 20);
            g.setColor(0xffffff);
            // The title clip ends at screenWidth - 58, where the 48-pixel singer box begins.
            BaseCanvas.intersectClip(10, y, Images.screenWidth - 68, 50);
            TextRenderer.drawText(title, 10 + scrollOffset, y + 8, 20, g);
            BaseCanvas.restoreClip();
            BaseCanvas.intersectClip(Images.screenWidth - 58, y, 48, 50);
            // A singer name wider than 48 pixels bounces within its box by the same rule as the
            // title. Its offset is subtracted from the right anchor.
            if(TextRenderer.measureWidth(singer) > 48)
            {
                int singerWidth;
                if((singerWidth = TextRenderer.measureWidth(singer)) > 48 && EventDispatcher.frameCount % 2 == 0)
                {
                    singerScrollOffset += singerScrollDirection;
                    if(singerScrollOffset > 0 || singerWidth + singerScrollOffset < 48)
                        singerScrollDirection = -singerScrollDirection;
                }
                TextRenderer.drawText(singer, Images.screenWidth - 10 - singerScrollOffset, y + 8, 24, g);
            } else
            {
                TextRenderer.drawText(singer, Images.screenWidth - 10, y + 8, 24, g);
            }
            BaseCanvas.restoreClip();
            if(showLyric)
            {
                BaseCanvas.intersectClip(10, 0, Images.screenWidth - 20, Images.screenHeight);
                TextRenderer.drawText(lyricText, 10, y + 30, 20, g);
            } else
            {
                TextRenderer.drawText(ratingLabel, 10, y + 30, 20, g);
                TextRenderer.drawText(durationText, Images.screenWidth - 10, y + 30, 24, g);
                // Five empty stars are drawn at 15-pixel steps, then filled stars over them,
                // clipped to 75 * rating / 10 pixels. Example: rating 7 gives 52 pixels, about
                // three and a half stars.
                int star = 0;
                for(int stars = 5; star < stars; star++)
                    g.drawImage(Images.istardImage, 40 + star * 15, y + 28, 20);

                // Clip the filled stars to the rating value
                g.setClip(40, y + 30, (75 * rating) / 10, 15);
                int filled = 0;
                for(int stars = 5; filled < stars; filled++)
                    g.drawImage(Images.istarImage, 40 + filled * 15, y + 28, 20);

            }
            height = 53;
        } else
        {
            BaseCanvas.drawBorder(2, y, Images.screenWidth - 4, 32);
            if(icon != null)
                g.drawImage(icon, 5, y + 9, 20);
            BaseCanvas.intersectClip(10, y, Images.screenWidth - 68, 25);
            g.setColor(0x999999);
            // The unselected title moves right to x 25 when an icon is shown.
            TextRenderer.drawText(title, icon == null ? 10 : 25, y + 10, 20, g);
            BaseCanvas.restoreClip();
            BaseCanvas.intersectClip(Images.screenWidth - 58, y, 48, 25);
            // When unselected, a wide singer name is left-anchored at the box start and cut off by
            // the clip instead of scrolling.
            if(TextRenderer.measureWidth(singer) > 48)
                TextRenderer.drawText(singer, Images.screenWidth - 58, y + 10, 20, g);
            else
                TextRenderer.drawText(singer, Images.screenWidth - 10, y + 10, 24, g);
            height = 33;
        }
        BaseCanvas.restoreClip();
    }

    public String singer;
    public String durationText;
    public String ratingLabel;
    /**
     * Read in tenths of the five-star row: 10 fills all five stars.
     */
    public int rating;
    public String lyricText;
    private int scrollOffset;
    private int singerScrollOffset;
    private int scrollDirection;
    private int singerScrollDirection;
    public boolean showLyric;
}

/*
 * Draws a 53 px folder row with an icon, a title and a subtitle. A selected row gets a capped,
 * tiled highlight and a title that scrolls when it is too wide; an unselected row gets a plain
 * border. The clip is saved before drawing and restored afterwards, so clip narrowing never leaks
 * out, but this overwrites any clip a caller saved with BaseCanvas.saveClip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class FolderItem extends BaseItem
{
  /**
   * Horizontal title shift in pixels; it moves by scrollDirection, which is plus or minus one.
   */
  private int scrollOffset = 0;
  private int scrollDirection = -1;

  public FolderItem()
  {
    height = 53;
  }

  public final void draw(final Graphics targetGraphics, int yPosition, final boolean selected)
  {
    BaseCanvas.saveClip();
    if (selected) {
      int textWidth;
      // Titles wider than the row scroll back and forth.
      if ((textWidth = TextRenderer.measureWidth(title)) > Images.screenWidth -
	  60 && (EventDispatcher.frameCount % 2 == 0)) {
	// Example: a 300 px title on a 240 px screen has 180 px available; every second frame the
	// offset drops by one until 300+offset < 180 at -121, then it climbs back until it passes 0
	// and reverses again.
	scrollOffset += scrollDirection;
	if ((scrollOffset > 0) || (textWidth + scrollOffset < Images.screenWidth - 60)) {
	  scrollDirection = (-scrollDirection);
	}
      }
      // The left cap and its mirrored copy at screenWidth-20 frame the 20 px middle tiles; on a
      // 240 px screen, (240-40)/20 = 10 tiles fill x = 20 to 220.
      targetGraphics.drawImage(Images.sb1Image, 0, yPosition - 1, 20);
      targetGraphics.drawRegion(Images.sb1Image, 0, 0, Images.sb1Image.getWidth(),
				Images.sb1Image.getHeight(), Sprite.TRANS_MIRROR, Images.screenWidth - 20, yPosition - 1, 20);
      int tileIndex = 0;
      while (tileIndex < (Images.screenWidth - 40) / 20) {
	targetGraphics.drawImage(Images.sb2Image, 20 + tileIndex * 20, yPosition -
				 1, 20);
	tileIndex++;
      }
      if (icon != null) {
	targetGraphics.drawImage(icon, 5, yPosition + 6, 20);
      } else {
	targetGraphics.drawImage(Images.icon01Image, 5, yPosition + 6, 20);
      }

      // Text is clipped to start at x = 47 and end 10 px before the right edge, so the scrolling
      // title can't overlap the icon.
      BaseCanvas.intersectClip(47, yPosition, Images.screenWidth - 57, 50);
      targetGraphics.setColor(16777215);
      TextRenderer.drawText(title, 50 + scrollOffset, yPosition + 8, 20,
			    targetGraphics);
      TextRenderer.drawText(subtitle, 50, yPosition + 30, 20, targetGraphics);
    } else {
      if (icon != null) {
	targetGraphics.drawImage(icon, 5, yPosition + 6, 20);
      } else {
	targetGraphics.drawImage(Images.icon01Image, 5, yPosition + 6, 20);
      }

      // Unselected rows use the plain grey border and dimmer text colours, with no scrolling.
      BaseCanvas.drawBorder(2, yPosition, Images.screenWidth - 4, 50);
      BaseCanvas.intersectClip(47, yPosition, Images.screenWidth - 57, 50);
      targetGraphics.setColor(13421772);
      TextRenderer.drawText(title, 49, yPosition + 8, 20, targetGraphics);
      targetGraphics.setColor(10066329);
      TextRenderer.drawText(subtitle, 49, yPosition + 30, 20, targetGraphics);
    }
    BaseCanvas.restoreClip();
  }
}

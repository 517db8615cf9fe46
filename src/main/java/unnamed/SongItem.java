/*
 * Draws a 25 px song row whose text reads "title - subtitle" when the subtitle isn't blank. A row
 * that is both selected and selectable gets a capped, tiled highlight and text that scrolls back
 * and forth; any other row gets the a3Icon background. The clip is saved at the start and restored
 * at the end, and in between it only narrows through intersectClip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class SongItem extends BaseItem
{
  private int scrollOffset = 0;
  private int scrollDirection = -1;

  public SongItem()
  {
    height = 25;
  }

  public SongItem(String songName, String artistName)
  {
    title = songName;
    subtitle = artistName;
    height = 25;
  }

  public final void draw(Graphics targetGraphics, int yPosition, boolean selected)
  {
    BaseCanvas.saveClip();
    if (selected && selectable) {
      int textWidth;
      if (subtitle.trim().length() > 0) {
	textWidth = TextRenderer.measureWidth(new StringBuffer().append(title).append(" - ").append(subtitle).toString());
      } else {
	textWidth = TextRenderer.measureWidth(title);
      }

      // Scrolling starts above a fixed 200 px text width, but the turning point uses
      // screenWidth-40; on a 240 px screen a 260 px text reverses once the offset drops below -60.
      if (textWidth > 200 && (EventDispatcher.frameCount % 2 == 0)) {
	scrollOffset += scrollDirection;
	if ((scrollOffset > 0) || (textWidth + scrollOffset < Images.screenWidth - 40)) {
	  scrollDirection = (-scrollDirection);
	}
      }
      // The highlight clip spans 32 px from y-3, so the highlight extends a few pixels above and
      // below the 25 px row.
      BaseCanvas.intersectClip(0, yPosition - 3, Images.screenWidth, 32);
      targetGraphics.drawImage(Images.ss1Image, 0, yPosition - 4, 20);
      targetGraphics.drawRegion(Images.ss1Image, 0, 0, Images.ss1Image.getWidth(),
				Images.ss1Image.getHeight(), Sprite.TRANS_MIRROR, Images.screenWidth - 20, yPosition -
				4, 20);
      int tileIndex = 0;
      while (tileIndex < (Images.screenWidth - 40) / 20) {
	targetGraphics.drawImage(Images.ss2Image, 20 + tileIndex * 20, yPosition -
				 4, 20);
	tileIndex++;
      }
      if (icon != null) {
	targetGraphics.drawImage(icon, 5, yPosition + 5, 20);
      }

      // Text starts at x = 26 with an icon or 11 without, and the clip starts just left of that,
      // so scrolled text disappears at the margin.
      if (icon != null) {
	BaseCanvas.intersectClip(25, yPosition, Images.screenWidth - 35, 25);
      } else {
	BaseCanvas.intersectClip(10, yPosition, Images.screenWidth - 20, 25);
      }

      targetGraphics.setColor(16777215);
      if (subtitle.trim().length() > 0) {
	TextRenderer.drawText(new StringBuffer().append(title).append(" - ").append(subtitle).toString(),
			      (icon == null ? 11 : 26) + scrollOffset, yPosition + 7, 20, targetGraphics);
      } else {
	TextRenderer.drawText(title, (icon == null ? 11 : 26) + scrollOffset, yPosition +
			      7, 20, targetGraphics);
      }
    } else {
      // Unselected rows are clipped to 23 px inside the row, and their text sits 1 px further left
      // than in selected rows.
      BaseCanvas.intersectClip(0, yPosition + 1, Images.screenWidth, 23);
      targetGraphics.drawImage(Images.a3Icon, 0, yPosition, 20);
      if (icon != null) {
	targetGraphics.drawImage(icon, 5, yPosition + 5, 20);
      }

      BaseCanvas.intersectClip(10, yPosition, Images.screenWidth - 20, 25);
      targetGraphics.setColor(13421772);
      if (subtitle.trim().length() > 0) {
	TextRenderer.drawText(new StringBuffer().append(title).append(" - ").append(subtitle).toString(),
			      icon == null ? 10 : 25, yPosition + 7, 20, targetGraphics);
      } else {
	TextRenderer.drawText(title, icon == null ? 10 : 25, yPosition + 7, 20, targetGraphics);
      }
    }
    BaseCanvas.restoreClip();
  }
}

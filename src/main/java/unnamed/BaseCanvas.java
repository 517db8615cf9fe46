/*
 * Provides the base screen for a MIDP canvas UI and the drawing helpers shared by every screen.
 * All static helpers paint into the shared static graphics field, so it must be set before any of
 * them is called. Subclasses override the paint, key and pointer hooks; here they do nothing. The
 * helpers draw a tiled background, a bottom soft-key bar with a clock, framed panels and borders,
 * and a loading overlay whose progress advances with EventDispatcher.frameCount. saveClip and
 * restoreClip share one saved rectangle rather than a stack, so a nested saveClip overwrites the
 * caller's saved clip.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class BaseCanvas
{
  public BaseCanvas parentScreen = null;
  public static Graphics graphics = null;
  public static boolean busy = false;
  public static boolean cancelable = true;
  public static boolean cancelled = false;
  /**
   * Percentage from 0 to 100 drawn by drawLoadingScreen, which also raises it by one every 10
   * frames until it reaches 100.
   */
  public static int progress = 0;
  /**
   * These two flags make drawSoftKeys draw the pressed icon variants instead of the normal ones.
   */
  public static boolean leftPressed = false;
  public static boolean rightPressed = false;
  public boolean active = false;
  /**
   * Single slot written by saveClip and read by restoreClip.
   */
  private static int savedClipX = 0;
  private static int savedClipY = 0;
  private static int savedClipWidth = 0;
  private static int savedClipHeight = 0;
  public int pressX = 0;
  public int pressY = 0;
  public int dragX = 0;
  public int dragY = 0;
  public void paint() {}

  /**
   * Any failure, such as a missing resource, yields null instead of an exception, so callers must
   * check the result.
   */
  public static Image loadImage(final String imagePath)
  {
    try {
      return Image.createImage(imagePath);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Behaves the same as loadImage: any exception gives null.
   */
  public static Image loadImageLogged(final String imagePath)
  {
    try {
      return Image.createImage(imagePath);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Clears active on every entry of AppState.modules before setting it here, so other screens in
   * that array don't stay active alongside this one; a null array is skipped.
   */
  public void onShow() {
    if (AppState.modules != null) {
      for (int moduleIndex = 0; moduleIndex < AppState.modules.length; moduleIndex++) {
        AppState.modules[moduleIndex].active = false;
      }
    }
    active = true;
  }
  /**
   * Replaces the current clip outright rather than intersecting it, and always starts at y = 0.
   */
  public static void setClipHorizontal(final int x, final int width, final int height) {
    graphics.setClip(x, 0, width, height);
  }

  // Restricts the requested rectangle to the current clip before applying it.
  public static void intersectClip(int x, int y, int width, int height) {
    // Example: with a clip of (10,10,100,100), a request of (0,20,50,200) becomes width 50+0-10 =
    // 40 at x = 10, then height 110-20 = 90, giving (10,20,40,90). With no overlap, width or
    // height ends up zero or negative.
    if (graphics.getClipX() > x) {
      width = width + x - graphics.getClipX();
      x = graphics.getClipX();
    }
    if (graphics.getClipY() > y) {
      height = height + y - graphics.getClipY();
      y = graphics.getClipY();
    }
    if (x + width > graphics.getClipX() + graphics.getClipWidth()) {
      width = graphics.getClipX() + graphics.getClipWidth() - x;
    }
    if (y + height > graphics.getClipY() + graphics.getClipHeight()) {
      height = graphics.getClipY() + graphics.getClipHeight() - y;
    }
    graphics.setClip(x, y, width, height);
  }

  public static void resetClip() {
    // Full-screen clip taken from the Images dimensions.
    graphics.setClip(0, 0, Images.screenWidth, Images.screenHeight);
  }

  public static void saveClip() {
    savedClipX = graphics.getClipX();
    savedClipY = graphics.getClipY();
    savedClipWidth = graphics.getClipWidth();
    savedClipHeight = graphics.getClipHeight();
  }

  public static void restoreClip() {
    graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
  }

  public void keyPressed(final int keyCode) {}

  public void keyReleased(final int keyCode) {}

  /**
   * Pointer hooks default to doing nothing and returning true; subclasses override them.
   */
  public boolean pointerPressed(final int pointerX, final int pointerY)
  {
    return true;
  }

  public boolean pointerDragged(final int pointerX, final int pointerY)
  {
    return true;
  }

  public boolean pointerReleased(final int pointerX, final int pointerY)
  {
    return true;
  }

  public boolean handleTap(final int pointerX, final int pointerY)
  {
    return true;
  }

  /**
   * Tiles backgroundImage in 30 px strips at the top-left anchor; screenHeight/30+1 strips cover
   * the remainder, e.g. 320 gives 11 strips spanning 330 px. Without the image it calls
   * Images.showBackground instead, and every exception is swallowed.
   */
  public static void drawBackground() {
    try {
      graphics.setClip(0, 0, Images.screenWidth, Images.screenHeight);
      if (Images.backgroundImage == null) {
        Images.showBackground();
        return;
      }
      int tile = 0;
      while (tile < Images.screenHeight / 30 + 1) {
        graphics.drawImage(Images.backgroundImage, 0, tile * 30, 20);
        tile++;
      }
    } catch (Exception e) {}
  }
  public static void drawSoftKeys(String leftLabel, String rightLabel)
  {
    // The bar occupies the bottom 25 px, and title-bar tiles are drawn 80 px apart anchored
    // bottom-left at screenHeight; a 240 px width gives 3 tiles.
    graphics.setClip(0, Images.screenHeight - 25, Images.screenWidth, 25);
    int barIndex = 0;
    while (barIndex < Images.screenWidth / 80) {
      graphics.drawImage(Images.titleBarImage, barIndex * 80, Images.screenHeight, 36);
      barIndex++;
    }
    graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
    graphics.setColor(13421772);
    // Known labels are drawn as icons, anything else as plain text.
    if ((leftLabel.equals("\u786e\u8ba4") || leftLabel.equals("\u786e\u5b9a") || leftLabel.equals("\u662f") ||
	 leftLabel.equals("\u5220\u9664"))) {
      // The left icon is anchored bottom-left 5 px from the edge; the pressed image replaces the
      // normal one.
      if (leftPressed) {
	graphics.drawImage(Images.mok2Image, 5, Images.screenHeight - 1, 36);
      } else {
	graphics.drawImage(Images.mokImage, 5, Images.screenHeight - 1, 36);
      }
    } else if ((leftLabel.equals("\u83dc\u5355") || leftLabel.equals("\u9009\u9879"))) {
      if (leftPressed) {
	// When the pressed image is null, nothing is drawn for the left key while it is pressed.
	if (Images.mmn2Image != null) {
	  graphics.drawImage(Images.mmn2Image, 5, Images.screenHeight - 1, 36);
	}
      } else {
	graphics.drawImage(Images.mmnImage, 5, Images.screenHeight - 1, 36);
      }
    } else TextRenderer.drawText(leftLabel, 5, Images.screenHeight - 7, 68, graphics);

    if ((rightLabel.equals("\u53d6\u6d88") || rightLabel.equals("\u8fd4\u56de") || rightLabel.equals("\u5426") ||
	   rightLabel.equals("\u4e0a\u7ea7\u5217\u8868") || rightLabel.equals("\u64ad\u653e\u5668"))) {
      if (rightPressed) {
	if (Images.mbk2Image != null) {
	  graphics.drawImage(Images.mbk2Image, Images.screenWidth - 5, Images.screenHeight -
			     1, 40);
	}
      } else {
	graphics.drawImage(Images.mbkImage, Images.screenWidth - 5, Images.screenHeight - 1,
			   40);
      }
    } else if (rightLabel.equals("\u9000\u51fa")) {
      if (rightPressed) {
	graphics.drawImage(Images.mex2Image, Images.screenWidth - 5, Images.screenHeight
			   - 1, 40);
      } else {
	graphics.drawImage(Images.mexImage, Images.screenWidth - 5, Images.screenHeight -
			   1, 40);
      }
    } else TextRenderer.drawText(rightLabel, Images.screenWidth - 5, Images.screenHeight
				 - 7, 72, graphics);

    // Clock in the middle of the bar, HH:mm.
    int timeX = Images.screenWidth / 2;
    int timeY = Images.screenHeight - 7;
    // The clock uses a fixed GMT+8 zone, not the device's zone.
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
    calendar.setTime(new Date(System.currentTimeMillis()));
    int hours = calendar.get(Calendar.HOUR_OF_DAY);
    int minutes = calendar.get(Calendar.MINUTE);
    graphics.setColor(16777215);
    // Hours and minutes are zero-padded to two digits, so 9:05 becomes "09:05".
    TextRenderer.drawText(new StringBuffer().append(hours > 9 ? new StringBuffer().append("").append(hours).toString() : new StringBuffer().append("0").append(hours).toString()).append(":").append(minutes > 9 ? new StringBuffer().append("").append(minutes).toString() : new StringBuffer().append("0").append(minutes).toString()).toString(), timeX, timeY, 65, graphics);
  }
  /**
   * Fills the inset area with a3Icon rows every 25 px, starting at x = 0 rather than at x;
   * height/25+1 rows are drawn, e.g. 3 rows for height 50. The border is drawn one pixel smaller
   * so its right and bottom edges fall inside. The clip is left set to the panel rectangle on
   * return.
   */
  public static void drawPanel(int x, int y, int width, int height) {
    graphics.setClip(x + 1, y + 1, width - 2, height - 3);
    for (int row = 0; row <= height / 25; row++) {
      graphics.drawImage(Images.a3Icon, 0, y + row * 25, 20);
    }
    graphics.setClip(x, y, width, height);
    drawBorder(x, y, width - 1, height - 1);
  }
  /**
   * Draws a rectangle with cut corners: each edge stops 2 px short of the corners and a single dot
   * fills each diagonal. The right edge is at x+width and the bottom edge at y+height-1.
   */
  public static void drawBorder(final int x, final int y, final int width, final int height) {
    graphics.setColor(10066329);
    graphics.drawLine(x + 2, y, x + width - 2, y);
    graphics.drawLine(x + 2, y + height - 1, x + width - 2, y + height - 1);
    graphics.drawLine(x, y + 2, x, y + height - 3);
    graphics.drawLine(x + width, y + 2, x + width, y + height - 3);
    graphics.drawLine(x + 1, y + 1, x + 1, y + 1);
    graphics.drawLine(x + width - 1, y + 1, x + width - 1, y + 1);
    graphics.drawLine(x + 1, y + height - 2, x + 1, y + height - 2);
    graphics.drawLine(x + width - 1, y + height - 2, x + width - 1, y + height - 2);
  }

  /**
   * Same cut-corner shape as drawBorder, in the highlight colour.
   */
  public static void drawHighlightBorder(final int x, final int y, final int width, final int height) {
    graphics.setColor(246271);
    graphics.drawLine(x + 2, y, x + width - 2, y);
    graphics.drawLine(x + 2, y + height - 1, x + width - 2, y + height - 1);
    graphics.drawLine(x, y + 2, x, y + height - 3);
    graphics.drawLine(x + width, y + 2, x + width, y + height - 3);
    graphics.drawLine(x + 1, y + 1, x + 1, y + 1);
    graphics.drawLine(x + width - 1, y + 1, x + width - 1, y + 1);
    graphics.drawLine(x + 1, y + height - 2, x + 1, y + height - 2);
    graphics.drawLine(x + width - 1, y + height - 2, x + width - 1, y + height - 2);
  }

  public static void drawShadow(final int x, final int y, final int height) {
    graphics.setClip(x, y, 15, height);
    // Rotating by 270 degrees turns the 200x10 source region into a 10x200 strip; a second 10x70
    // strip below it gives up to 270 px, cut to 15 px wide by the clip.
    graphics.drawRegion(Images.mk1Image, 0, 0, 200, 10, Sprite.TRANS_ROT270, x, y,
			20);
    graphics.drawRegion(Images.mk1Image, 0, 0, 70, 10, Sprite.TRANS_ROT270, x, y +
			200, 20);
  }
  public static boolean isBlinkOn() {
    // Toggles every 10 frames: frames 0 to 9 give false and frames 10 to 19 give true.
    if (EventDispatcher.frameCount / 10 % 2 == 0) {
      return false;
    }
    return true;
  }

  public static void drawLoadingScreen() {
    // (screenWidth-240)/2+10 equals (screenWidth-220)/2, which centres the 220 px panel; on a 240
    // px screen it starts at x = 10.
    drawPanel((Images.screenWidth - 240) / 2 + 10, Images.screenHeight -
		  75, 220, 50);
    TextRenderer.drawText("\u5185\u5bb9\u83b7\u53d6\u4e2d,\u8bf7\u7a0d\u5019...",
			  Images.screenWidth / 2, Images.screenHeight - 65, 17, graphics);
    graphics.drawImage(Images.rldImage, (Images.screenWidth - Images.rldImage.getWidth()) /
		       2, Images.screenHeight - 42, 20);
    // Clip the filled bar to the current progress percentage.
    graphics.setClip((Images.screenWidth - Images.rldImage.getWidth()) / 2, 0, progress *
		     Images.rldImage.getWidth() / 100, Images.screenHeight);
    graphics.drawImage(Images.rlfImage, (Images.screenWidth - Images.rldImage.getWidth()) /
		       2, Images.screenHeight - 42, 20);
    // The clip is reset before the marker is drawn so the marker isn't cut off at the fill edge.
    graphics.setClip(0, 0, Images.screenWidth, Images.screenHeight);
    graphics.drawImage(Images.rlbImage, (Images.screenWidth - Images.rldImage.getWidth()) /
		       2 + progress * Images.rldImage.getWidth() / 100, Images.screenHeight -
		       50, 17);
    // The bar keeps creeping forward even when nothing else updates progress, stopping at 100.
    if ((progress < 100)) {
      if (EventDispatcher.frameCount % 10 == 0) {
	progress++;
      }
    }
    if (cancelable) {
      drawSoftKeys("", "\u53d6\u6d88");
    } else {
      drawSoftKeys("", "");
    }
  }
}

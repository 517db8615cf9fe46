/*
 * Shows a single modal confirm prompt held entirely in static state. show wraps the message and
 * makes it visible, the paint loop calls draw, and the key or touch handlers close it and record
 * the answer. isConfirmed polls from another thread until visible turns false. Because the state
 * is static, only one dialog exists at a time, and a second show replaces the text and labels.
 * visible and userConfirmed are volatile so the polling thread sees the handlers' writes. A tap
 * needs setTouchPoint at press time and handleTouch at release.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ConfirmDialog
{
  private static volatile boolean userConfirmed = false;
  private static String[] lines = null;
  private static String leftLabel = "";
  private static String rightLabel = "";
  public static volatile boolean visible = false;
  private static int touchX = 0;
  private static int touchY = 0;

  public static void show(String message, String leftButton, String rightButton)
  {
    // Wraps to the screen width minus 20 px, matching the 10 px text margin used in draw.
    lines = TextRenderer.wrapText(message, Images.screenWidth - 20);
    visible = true;
    leftLabel = leftButton;
    rightLabel = rightButton;
  }

  // Blocks the calling thread until the dialog is closed.
  public static boolean isConfirmed() {
    // Polls every 100 ms, so it must not run on the thread that delivers key or touch events, or
    // it never returns.
    while (visible) {
      try {
	Thread.sleep(100L);
      } catch (Exception e) {}
    }
    return userConfirmed;
  }
  public static void draw(final Graphics targetGraphics) {
    if (!visible) {
      return;
    }
    if (lines == null) {
      return;
    }
    // With four or more lines the panel grows 20 px per line upward above the 25 px bar; 5 lines
    // give y = screenHeight-140 and height 115. Shorter messages use a fixed 75 px panel.
    if (lines.length >= 4) {
      BaseCanvas.drawPanel(0, Images.screenHeight - lines.length * 20 -
			       40, Images.screenWidth, lines.length * 20 + 15);
    } else {
      BaseCanvas.drawPanel(0, Images.screenHeight - 100, Images.screenWidth,
			       75);
    }
    targetGraphics.setColor(Images.backgroundColor);
    targetGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    int lineIndex = 0;
    while (lineIndex < lines.length) {
      if (lines.length >= 4) {
	TextRenderer.drawText(lines[lineIndex], 10, Images.screenHeight -
			      lines.length * 20 - 30 + lineIndex * 20, 20, targetGraphics);
      } else {
	TextRenderer.drawText(lines[lineIndex], 10, Images.screenHeight -
			      90 + lineIndex * 20, 20, targetGraphics);
      }

      lineIndex++;
    }
    BaseCanvas.drawSoftKeys(leftLabel, rightLabel);
  }
  public static void handleKey(final int keyCode) {
    try {
      if (!visible) return;

      // -5/-6: fire and left soft key confirm, -7: right soft key cancels.
      switch (keyCode) {
      case -5:
      case -6:
	userConfirmed = true;
	visible = false;
	return;
      case -7:
	userConfirmed = false;
	visible = false;
	return;
      }
    } catch (Exception e) {
      Toast.show(new StringBuffer().append("Confirm error:").append(e.toString()).toString(), 50);
    }
  }
  public static void setTouchPoint(int x, int y) {
    touchX = x;
    touchY = y;
  }

  // A tap on the left or right end of the button bar confirms or cancels.
  public static void handleTouch(final int x, final int y) {
    // A press and release within 15 px of each other count as a tap, so drags are ignored.
    if ((Math.abs(x - touchX) < 15) && (Math.abs(y - touchY) < 15)) {
      if (y > Images.screenHeight - 25) {
	if (x < 100) {
          userConfirmed = true;
	  visible = false;
	}

	// On screens narrower than 200 px both zones overlap; a tap in the overlap passes both tests,
	// and the later one leaves the answer as cancel.
	if (x > Images.screenWidth - 100) {
          userConfirmed = false;
	  visible = false;
	}
      }
    }
  }
}

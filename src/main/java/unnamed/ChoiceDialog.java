/*
 * A single modal list-choice popup kept entirely in static fields. show() loads the items, the
 * soft-key labels and an optional caption, and makes the popup visible. paint() draws at most four
 * rows above the soft-key bar, with a highlight on the selected row. onKey() and
 * onPointerReleased() move the selection or close the popup. waitForResult() blocks its caller by
 * polling until visible drops, then returns confirmed, and getSelectedIndex() tells which row was
 * chosen. Because the state is shared, only one dialog exists at a time, and a second show()
 * replaces the first.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ChoiceDialog
{
    /**
     * True after a confirming key or tap, false after a cancelling one. It is volatile so the
     * thread waiting in waitForResult sees the value written by the input thread.
     */
    public static volatile boolean confirmed = false;
    private static int selectedIndex = 0;
    /**
     * Index of the first item drawn. Moves keep it so that selectedIndex stays within scrollOffset
     * to scrollOffset+3.
     */
    private static int scrollOffset = 0;
    private static String[] items = null;
    private static String leftLabel = "";
    private static String rightLabel = "";
    private static String caption = "";
    public static volatile boolean visible = false;
    /**
     * Pointer-press position, stored by setPressPoint so that a release can be told apart from a
     * drag.
     */
    private static int pressX = 0;
    private static int pressY = 0;

    /**
     * Resets selection and scroll to the top. confirmed is not reset here; it keeps its old value
     * until a key or tap closes the dialog.
     */
    public static void show(String[] choices, String leftButton, String rightButton, String captionText) {
        scrollOffset = 0;
        selectedIndex = 0;
        visible = true;
        items = choices;
        leftLabel = leftButton;
        rightLabel = rightButton;
        caption = captionText;
    }

    /**
     * A null caption makes paint skip the caption strip.
     */
    public static void show(String[] choices, String leftButton, String rightButton) {
        show(choices, leftButton, rightButton, null);
    }

    /**
     * Polls every 100 ms and ignores interrupts. Only onKey or onPointerReleased clear visible, so
     * call this from a thread other than the one that delivers input.
     */
    public static boolean waitForResult() {
        while (visible) {
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }
        }

        return confirmed;
    }

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static void paint(Graphics graphics) {
        if (!visible)
            return;

        // Rows are 25 px tall and the list ends 35 px above the bottom; with a 320-px screen and 3
        // items the list spans y 210 to 285.
        int visibleCount = items.length;
        if (visibleCount > 4)
            visibleCount = 4;

        BaseCanvas.saveClip();
        graphics.setClip(7, Images.screenHeight - 35 - visibleCount * 25, Images.screenWidth - 15, visibleCount * 25);
        if (caption == null) {
            BaseCanvas.drawPanel(7, Images.screenHeight - 35 - visibleCount * 25, Images.screenWidth - 15, visibleCount * 25);
        } else {
            // With a caption, the panel grows 25 px upward to hold the caption line above the
            // rows.
            BaseCanvas.drawPanel(7, Images.screenHeight - 60 - visibleCount * 25, Images.screenWidth - 15, (visibleCount * 25) + 25);
            graphics.setColor(16777215);
            TextRenderer.drawText(caption, Images.screenWidth / 2, Images.screenHeight - 40 - visibleCount * 25, 65, graphics);
        }

        // The on-screen row of the selection is selectedIndex minus scrollOffset, 0 to 3. The bar
        // is the ss1 cap on the left, the mirrored cap anchored right (anchor 24 is TOP|RIGHT),
        // and ss2 tiles in between.
        graphics.setClip(8, (Images.screenHeight - 33) - (visibleCount * 25) + ((selectedIndex - scrollOffset) * 25), Images.screenWidth - 17, 21);
        graphics.drawImage(Images.ss1Image, 1, (Images.screenHeight - 40) - (visibleCount * 25) + ((selectedIndex - scrollOffset) * 25), 20);
        graphics.drawRegion(Images.ss1Image, 0, 0, Images.ss1Image.getWidth(), Images.ss1Image.getHeight(), Sprite.TRANS_MIRROR, Images.screenWidth - 1, (Images.screenHeight - 40) - (visibleCount * 25) + ((selectedIndex - scrollOffset) * 25), 24);

        // 20-px tiles fill the middle; at width 240 that is (240-40)/20 = 10 tiles, covering x 20
        // to 220.
        for (int i = 0; i < (Images.screenWidth - 40) / 20; ++i)
            graphics.drawImage(Images.ss2Image, 20 + i * 20, (Images.screenHeight - 40) - (visibleCount * 25) + ((selectedIndex - scrollOffset) * 25), 20);

        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.setClip(7, Images.screenHeight - 35 - visibleCount * 25, Images.screenWidth - 15, visibleCount * 25);

        // Draws items scrollOffset through scrollOffset+visibleCount-1. The scroll rules in onKey
        // keep this inside the array.
        for (int row = 0; row < visibleCount; ++row) {
            graphics.setColor(16777215);
            TextRenderer.drawText(items[row + scrollOffset], 20, (Images.screenHeight - 28) - (visibleCount * 25) + (row * 25), 20, graphics);
        }

        BaseCanvas.restoreClip();
        // Scroll arrows appear only when the list overflows four rows. They are the iplay region
        // rotated either way; with a caption, the top arrow sits 25 px higher.
        if (items.length > 4)
        {
            if (caption == null) {
                graphics.drawRegion(Images.iplayImage, 0, 0, 15, 15, Sprite.TRANS_MIRROR_ROT90, Images.screenWidth - 20, Images.screenHeight - 147, 20);
                graphics.drawRegion(Images.iplayImage, 0, 0, 15, 15, Sprite.TRANS_ROT90, Images.screenWidth - 20, Images.screenHeight - 39, 20);
            } else {
                graphics.drawRegion(Images.iplayImage, 0, 0, 15, 15, Sprite.TRANS_MIRROR_ROT90, 220, Images.screenHeight - 172, 20);
                graphics.drawRegion(Images.iplayImage, 0, 0, 15, 15, Sprite.TRANS_ROT90, 220, Images.screenHeight - 39, 20);
            }

        }
        BaseCanvas.drawSoftKeys(leftLabel, rightLabel);
    }

    public static void onKey(int keyCode) {
        try {
            if (!visible)
                return;

            switch (keyCode) {
                case -7:
                    confirmed = false;
                    visible = false;
                    return;

                case -6:
                case -5:
                    confirmed = true;
                    visible = false;

                case -4:
                case -3:
                default:
                    return;

                case -2:
                    // Moving down past the end wraps to 0. The clamps then pull scrollOffset back:
                    // with 6 items and the selection at 5 (offset 2), down gives index 0 and
                    // offset 0.
                    ++selectedIndex;
                    if (selectedIndex >= items.length)
                        selectedIndex = 0;

                    if (items.length > 4) {
                        if (scrollOffset > selectedIndex)
                            scrollOffset = selectedIndex;

                        if (scrollOffset < selectedIndex - 3)
                            scrollOffset = selectedIndex - 3;
                    }

                    return;

                case -1:
                    // Moving up from 0 wraps to the last item. With 6 items, index 5 gives offset
                    // 5-3 = 2, so the last four rows show.
                    --selectedIndex;
                    if (selectedIndex < 0)
                        selectedIndex = items.length - 1;

                    if (items.length > 4) {
                        if (scrollOffset > selectedIndex)
                            scrollOffset = selectedIndex;

                        if (scrollOffset < selectedIndex - 3)
                            scrollOffset = selectedIndex - 3;
                    }

                    return;
            }
        } catch (Exception e) {
            // Any failure, such as a null item array, is reported in a toast instead of
            // propagating.
            Toast.show("Confirm error:" + e.toString(), 50);
        }
    }

    /**
     * Call on pointer press, before onPointerReleased.
     */
    public static void setPressPoint(int x, int y) {
        pressX = x;
        pressY = y;
    }

    public static void onPointerReleased(int x, int y) {
        // A release counts as a tap only if it moved less than 15 px on both axes.
        if (Math.abs(x - pressX) >= 15 || Math.abs(y - pressY) >= 15)
            return;

        // The bottom 25 px is the soft-key strip: the left 100 px confirms, the right 100 px
        // cancels.
        if (y > Images.screenHeight - 25) {
            if (x < 100) {
                confirmed = true;
                visible = false;
            }

            if (x > Images.screenWidth - 100) {
                confirmed = false;
                visible = false;
            }
        }

        int visibleCount = items.length;
        if (visibleCount > 4)
            visibleCount = 4;

        if (x >= 7 && x <= 225 && y >= Images.screenHeight - 35 - visibleCount * 25 && y < Images.screenHeight - 35) {
            // Tapped row from y. With height 320 and 4 items the list top is 185, so a tap at y
            // 240 gives (240-185)/25 = 2, which selects item scrollOffset+2 and then confirms
            // through onKey(-5).
            selectedIndex = scrollOffset + (y - (Images.screenHeight - 35 - visibleCount * 25)) / 25;
            onKey(-5);
        }

        if (items.length > 4) {
            // Fixed hit boxes for the up and down arrows, routed through the same key handling as
            // the move keys.
            if (x >= 220 && x <= 235 && y >= 173 && y <= 188) {
                onKey(-1);
            }

            if (x >= 220 && x <= 235 && y >= 281 && y <= 296) {
                onKey(-2);
            }

        }
    }

}

/*
 * Draws and drives a two-level popup menu anchored above the bottom bar. It shows a column of
 * top-level items and, at level 1, a second column with the selected item's children. selected,
 * subSelected, level and visible are shared state: handleKey, onPress, onRelease and onEdge change
 * it, and paint reads it on the next repaint. handleKey, onPress and onRelease use items
 * unchecked, so items must be added with addItem before any input arrives.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ListMenu {
    public MenuItem[] items = null;
    /**
     * Used for popup heights. The pointer handlers find the row by dividing by a literal 20
     * instead.
     */
    public static int itemHeight = 20;
    public int selected = 0;
    private int subSelected = 0;
    /**
     * [0=top level, 1=sub-menu open]
     */
    public int level = 0;
    public boolean visible = false;

    public void paint(Graphics g) {
        if (!visible) return;

        // Keeps drawing between the 25-pixel top strip and the 25-pixel bottom strip.
        g.setClip(0, 25, Images.screenWidth, Images.screenHeight - 50);

        int popH = items.length * itemHeight;
        // The popup's bottom sits 27 pixels above the screen bottom and it grows upward. On a
        // 320-pixel screen with four items, popH is 80 and popY 213.
        int popY = Images.screenHeight - 27 - popH;

        BaseCanvas.drawShadow(90, popY + 1, popH);
        BaseCanvas.drawPanel(1,  popY,     89, popH + 2);
        g.setClip(2, popY, 87, popH);
        g.setColor(Images.backgroundColor);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        // Draw top-level items
        for (int idx = 0; idx < items.length; idx++) {
            if (selected == idx) {
                // Anchor 20 is Graphics.TOP|LEFT and 24 is TOP|RIGHT, so check marks end at x 90
                // here and x 180 in the sub-menu.
                g.drawImage(Images.lb2Image, 0, popY + selected * itemHeight + 1, 20);
            }
            TextRenderer.drawText(items[idx].text, 5, popY + 5 + idx * itemHeight, 20, g);
            if (items[idx].selected) {
                g.drawImage(Images.iselImage, 90, popY + 2 + idx * itemHeight, 24);
            }
            if (items[idx].children != null && items[idx].children.length > 0) {
                TextRenderer.drawText(">", 80, popY + 5 + idx * itemHeight, 20, g);
            }
        }

        if (level == 1) {
            // Draw sub-menu for the currently selected item
            int subH = items[selected].children.length * itemHeight;
            // Centres the sub-menu near the selected row, then clamps it below y 25 and within the
            // screen. Example: popY 213, selected 1, three children gives subH 60. Then 20 + 213 -
            // 35/2 = 216, and 276 at the bottom needs no clamp.
            int popYSub = selected * itemHeight + popY - (subH - 25) / 2;
            if (popYSub < 25) popYSub = 25;
            if (popYSub + subH > Images.screenHeight) popYSub = Images.screenHeight - subH;

            BaseCanvas.drawShadow(180, popYSub + 1, subH);
            BaseCanvas.drawPanel(90,  popYSub,     90, subH + 2);
            g.setClip(91, popYSub, 88, subH);
            g.setColor(Images.backgroundColor);

            for (int k = 0; k < items[selected].children.length; k++) {
                if (subSelected == k) {
                    g.drawImage(Images.lb2Image, 90, popYSub + subSelected * itemHeight + 1, 20);
                }
                TextRenderer.drawText(items[selected].children[k].text, 95, popYSub + 5 + k * itemHeight, 20, g);
                if (items[selected].children[k].selected) {
                    g.drawImage(Images.iselImage, 180, popYSub + 2 + k * itemHeight, 24);
                }
            }
        }
    }

    /**
     * Grows the array by one per call, so call order is display order.
     */
    public final void addItem(MenuItem item) {
        if (items == null) {
            items = new MenuItem[1];
            items[0] = item;
        } else {
            MenuItem[] oldItems = items;
            items = new MenuItem[oldItems.length + 1];
            System.arraycopy(oldItems, 0, items, 0, oldItems.length);
            items[items.length - 1] = item;
        }
    }

    public void hide() {
        visible = false;
    }

    // Device key codes: -1 up, -2 down, -3 left, -4 right, -5 fire, -6/-7 soft keys.
    public final void handleKey(int keyCode) {
        if (level == 0) {
            switch (keyCode) {
                case -7:
                    hide();
                    return;

                case -6:
                    hide();
                    break;

                // Fire opens a non-empty child list at its first entry. Otherwise it runs the
                // item's action, which must then be non-null, and hides the menu. Right only opens
                // children.
                case -5:
                    if (items[selected].children != null && items[selected].children.length > 0) {
                        level = 1;
                        subSelected = 0;
                        return;
                    }
                    items[selected].action.run();
                    visible = false;
                    return;

                case -4:
                    if (items[selected].children != null && items[selected].children.length > 0) {
                        level = 1;
                        subSelected = 0;
                        return;
                    }
                    break;

                case -3:
                    return;

                // Up and down wrap around the list; soft keys hide the menu and left does nothing.
                case -2:
                    selected++;
                    if (selected >= items.length) {
                        selected = 0;
                        return;
                    }
                    break;

                case -1:
                    selected--;
                    if (selected < 0) {
                        selected = items.length - 1;
                        return;
                    }
                    break;

                default:
                    break;
            }
            return;
        }
        // In the sub-menu, -7 and left return to the top level with the menu still shown, -6
        // closes everything, and right does nothing.
        if (level == 1) {
            switch (keyCode) {
                case -7:
                    level = 0;
                    return;

                case -6:
                    level = 0;
                    hide();
                    break;

                // Resetting level makes the next opening start at the top level.
                case -5:
                    items[selected].children[subSelected].action.run();
                    visible = false;
                    level = 0;
                    return;

                case -4:
                    return;

                case -3:
                    level = 0;
                    return;

                case -2:
                    subSelected++;
                    if (subSelected >= items[selected].children.length) {
                        subSelected = 0;
                        return;
                    }
                    break;

                case -1:
                    subSelected--;
                    if (subSelected < 0) {
                        subSelected = items[selected].children.length - 1;
                        return;
                    }
                    break;

                default:
                    break;
            }
        }
    }

    public void onPress(int px, int py) {
        int popH = items.length * itemHeight;
        // Repeats paint's geometry and clamps so hit tests match what was drawn; a layout change
        // must be made in paint and both handlers.
        int popYMain = Images.screenHeight - 27 - popH;

        int popYSub = 0, popHSub = 0;
        if (items[selected].children != null) {
            popHSub = items[selected].children.length * itemHeight;
            popYSub = selected * itemHeight + popYMain - (popHSub - 25) / 2;
        }
        if (popYSub < 25) popYSub = 25;
        if (popYSub + popHSub > Images.screenHeight) popYSub = Images.screenHeight - popHSub;

        if (level == 0) {
            if (px > 90 || py < popYMain || py >= Images.screenHeight - 27) return;
            // With popYMain 213, a touch at y 250 gives (250-213)/20 = 1, the second item.
            selected = (py - popYMain) / 20;
        }

        if (level == 1) {
            // A touch in the sub-menu column moves the child highlight. A touch in the main column
            // returns to level 0 with that row selected.
            if (px > 90 && py < popYSub + popHSub && py > popYSub && px < 180) {
                subSelected = (py - popYSub) / 20;
            } else if (px > 0 && py < Images.screenHeight - 27 && py > popYMain && px < 90) {
                selected = (py - popYMain) / 20;
                level = 0;
            }
        }
    }

    public void onRelease(int px, int py) {
        int popH = items.length * itemHeight;
        int popYMain = Images.screenHeight - 27 - popH;

        int popYSub = 0, popHSub = 0;
        if (items[selected].children != null) {
            popHSub = items[selected].children.length * itemHeight;
            popYSub = selected * itemHeight + popYMain - (popHSub - 25) / 2;
        }
        if (popYSub < 25) popYSub = 25;
        if (popYSub + popHSub > Images.screenHeight) popYSub = Images.screenHeight - popHSub;

        if (level == 0) {
            if (px > 90 || py < popYMain || py > Images.screenHeight - 27) {
                hide();
                return;
            }
            // A release on the row the press selected activates it through handleKey(-5). Dragging
            // to another row only leaves the selection there. Releasing outside hides the menu.
            if (selected == (py - popYMain) / 20) {
                handleKey(-5);
            }
            return;
        }

        if (level == 1) {
            if (px > 90 && py < popYSub + popHSub && py > popYSub && px < 180) {
                if (subSelected == (py - popYSub) / 20) {
                    handleKey(-5);
                }
            } else if (px > 0 && py < Images.screenHeight - 27 && py > popYMain && px < 90) {
                // onPress already drops to level 0 for main-column touches, so this branch sees
                // releases there after a press elsewhere. handleKey(-5) is called while level is
                // still 1, so it runs the highlighted child.
                if (selected == (py - popYMain) / 20) {
                    handleKey(-5);
                } else {
                    level = 0;
                }
            } else {
                level = 0;
                hide();
            }
        }
    }

    /**
     * Bottom-strip touches act as soft keys. The left 100 pixels close the menu from either level;
     * the right 100 pixels step back one level, or hide the menu at the top level.
     */
    public final void onEdge(int px, int py) {
        if (py > Images.screenHeight - 25) {
            if (px < 100) {
                level = 0;
                hide();
            }
            if (px > Images.screenWidth - 100) {
                if (level == 1) {
                    level = 0;
                } else {
                    hide();
                }
            }
        }
    }
}

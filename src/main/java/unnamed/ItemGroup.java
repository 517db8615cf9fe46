/*
 * A selectable element (type 2) that stacks child elements vertically. addChild appends to a
 * growing array, widens the group to its widest child and adds each child's height. paint draws
 * the children top to bottom. When focused, it first fills a highlight behind them in
 * white-on-blue and draws a separator under each child.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemGroup extends Element {
    /**
     * Stays null until the first addChild. paint reads children.length, so at least one child must
     * be added before the group is painted.
     */
    private Element[] children = null;
    public String url = "";

    public ItemGroup() {
        type = 2;
        selectable = true;
    }

    public final void addChild(Element child) {
        if (child == null) {
            return;
        }
        Element[] newChildren;
        if (children == null) {
            (newChildren = new Element[1])[0] = child;
        } else {
            // Copies into an array one slot longer, so each add costs time proportional to the
            // current count. Insertion order is drawing order.
            System.arraycopy(children, 0, newChildren = new Element[children.length + 1], 0, children.length);
            newChildren[children.length] = child;
        }
        children = newChildren;
        if (child.width > width) {
            width = child.width;
        }
        // Example: adding children of heights 14 and 16 to a group of height 0 gives height 30,
        // and the group takes the larger of their widths.
        height += child.height;
    }

    public final void paint(Graphics graphics, int x, int y) {
        if (focused) {
            graphics.setColor(0x6666FF);
            if (TextRenderer.customFontEnabled) {
                // The highlight reaches 10 pixels past the width. It stops 7 pixels short of the
                // bottom with the custom font and 2 pixels short with the system font, matching
                // the separator offsets below.
                graphics.fillRect(x, y, width + 10, height - 7);
            } else {
                graphics.fillRect(x, y, width + 10, height - 2);
            }
            graphics.setColor(0xFFFFFF);
            int offsetY = 0;
            for (int i = 0; i < children.length; i++) {
                children[i].paint(graphics, x, y + offsetY);
                offsetY += children[i].height;
                if (TextRenderer.customFontEnabled) {
                    graphics.drawLine(x, y + offsetY - 7, x + width + 10, y + offsetY - 7);
                } else {
                    graphics.drawLine(x, y + offsetY - 2, x + width + 10, y + offsetY - 2);
                }
            }
        } else {
            graphics.setColor(0x6666FF);
            int offsetY = 0;
            for (int i = 0; i < children.length; i++) {
                children[i].paint(graphics, x, y + offsetY);
                offsetY += children[i].height;
            }
        }
        graphics.setColor(0xFFFFFF);
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemGroup extends Element {
    private Element[] children = null;
    public String label = "";

    public ItemGroup() {
        kind = 2;
        visible = true;
    }

    public final void addChild(Element child) {
        if (child == null) {
            return;
        }
        Element[] newChildren;
        if (children == null) {
            (newChildren = new Element[1])[0] = child;
        } else {
            System.arraycopy(children, 0, newChildren = new Element[children.length + 1], 0, children.length);
            newChildren[children.length] = child;
        }
        children = newChildren;
        if (child.posY > posY) {
            posY = child.posY;
        }
        posX += child.posX;
    }

    public final void draw(Graphics graphics, int x, int y) {
        if (selected) {
            graphics.setColor(0x6666FF);
            if (TextRenderer.customFontEnabled) {
                graphics.fillRect(x, y, posY + 10, posX - 7);
            } else {
                graphics.fillRect(x, y, posY + 10, posX - 2);
            }
            graphics.setColor(0xFFFFFF);
            int offsetY = 0;
            for (int i = 0; i < children.length; i++) {
                children[i].draw(graphics, x, y + offsetY);
                offsetY += children[i].posX;
                if (TextRenderer.customFontEnabled) {
                    graphics.drawLine(x, y + offsetY - 7, x + posY + 10, y + offsetY - 7);
                } else {
                    graphics.drawLine(x, y + offsetY - 2, x + posY + 10, y + offsetY - 2);
                }
            }
        } else {
            graphics.setColor(0x6666FF);
            int offsetY = 0;
            for (int i = 0; i < children.length; i++) {
                children[i].draw(graphics, x, y + offsetY);
                offsetY += children[i].posX;
            }
        }
        graphics.setColor(0xFFFFFF);
    }
}

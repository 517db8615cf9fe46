/*
 * Holds one menu entry's text, icon, tick state, action and optional submenu, filled through the
 * setters and addChild and read through its public fields.
 */
package unnamed;

import javax.microedition.lcdui.Image;

// One entry of a ListMenu/MenuList: text, icon, tick mark, submenu and the action it fires.
public final class MenuItem {
    public String text = "";
    public Image icon = null;
    public boolean selected = false;
    public MenuItem[] children = null;
    public Action action = null;
    public int subIndex = -1;

    public final void setText(String text) {
        this.text = text;
    }

    public final void setImage(Image icon) {
        this.icon = icon;
    }

    public final void setAction(Action action) {
        this.action = action;
    }

    public final void addChild(MenuItem child) {
        // children stays null until the first child and is then replaced by a copy one longer on
        // each add, so its length equals the number of children added.
        if (children == null) {
            children = new MenuItem[1];
            children[0] = child;
        } else {
            MenuItem[] oldChildren = children;
            children = new MenuItem[oldChildren.length + 1];
            System.arraycopy(oldChildren, 0, children, 0, oldChildren.length);
            children[children.length - 1] = child;
        }
    }
}

/*
 * Non-selectable list element of type 3 with a fixed height of 20. Painting draws only the image,
 * anchored TOP|LEFT at the given point; the text is never drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextImageItem extends Element
{
    public Image    image;
    public String   text;

    public TextImageItem()
    {
        image = null;
        text = "";
        type = 3;
        height = 20;
        selectable = false;
    }

    public final void paint(Graphics graphics, int x, int y)
    {
        if(image != null)
            graphics.drawImage(image, x, y, 20);
    }
}

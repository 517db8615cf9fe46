package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextImageItem extends Entry
{
    public Image    image;
    public String   text;

    public TextImageItem()
    {
        image = null;
        text = "";
        itemType = 3;
        itemHeight = 20;
        focusable = false;
    }

    public final void paintImage(Graphics graphics, int i, int j)
    {
        if(image != null)
            graphics.drawImage(image, i, j, 20);
    }
}

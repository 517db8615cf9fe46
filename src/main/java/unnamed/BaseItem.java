package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseItem
{
  public String title = "";
  public Image icon = null;
  public String hint = "";
  public String subtitle = "";
  public boolean enabled = true;
  public boolean focused = true;
  public int rowHeight = 0;

  public abstract void draw(Graphics targetGraphics, int yPosition, boolean drawBorder);
}

/*
 * Abstract list row that holds a title, subtitle, icon, URL, flags and a pixel height, which
 * subclasses set; draw paints it at a y position, and selected chooses the highlighted style.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseItem
{
  public String title = "";
  public Image icon = null;
  public String url = "";
  public String subtitle = "";
  public boolean visible = true;
  public boolean selectable = true;
  public int height = 0;

  public abstract void draw(Graphics targetGraphics, int yPosition, boolean selected);
}

package unnamed;

import javax.microedition.lcdui.Graphics;

public class Element
{
  public int posX = 0;
  public int posY = 0;
  public boolean visible = false;
  public boolean selected = false;
  public byte kind = 0;

  public void draw(final Graphics targetGraphics, final int offsetX, final int offsetY)
  {
  }
}

/*
 * Base layout element with size, focus and type fields; its paint is empty, so only subclasses
 * that override it draw anything.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Element
{
  public int height = 0;
  public int width = 0;
  public boolean selectable = false;
  public boolean focused = false;
  public byte type = 0;

  public void paint(final Graphics targetGraphics, final int offsetX, final int offsetY)
  {
  }
}

/*
 * Holds Element items in an array that grows by one on each add. totalHeight stays the sum of the
 * added elements' heights, and title and scrollOffset are public state for its users.
 */
package unnamed;

public final class WmlContainer
{

    public WmlContainer()
    {
        items = null;
        title = null;
        totalHeight = 0;
        scrollOffset = 0;
    }

    /**
     * A null element is ignored. items stays null until the first add. Each add copies the whole
     * array into a new one a slot longer, so items always has exactly as many slots as elements.
     */
    public final void addItem(Element element)
    {
        if(element == null)
            return;
        try
        {
            Element newItems[];
            if(items == null)
            {
                System.out.println(0);
                newItems = new Element[1];
                System.out.println(1);
                newItems[0] = element;
                System.out.println(2);
            } else
            {
                newItems = new Element[items.length + 1];
                System.arraycopy(items, 0, newItems, 0, items.length);
                newItems[items.length] = element;
            }
            // totalHeight and items change together only after the new array is built, so a
            // failure inside the try leaves both unchanged.
            totalHeight += element.height;
            items = newItems;
        }
        catch(Exception exception)
        {
        }
    }

    public Element items[];
    public String title;
    public int totalHeight;
    public int scrollOffset;
}

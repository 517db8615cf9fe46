/*
 * Vertical list of BaseItem rows with key navigation and touch scrolling. scrollOffset is zero or
 * negative and shifts the content up. paint() records the viewport top and height that the pointer
 * methods rely on, draws only rows near the viewport, and then keeps the selected row on screen.
 * onPointerPressed() must run before onPointerDragged() and isSelectedAt(), because it sets the
 * drag start, pressedIndex and contentHeight.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollList {
    public Vector items = new Vector();
    public int selectedIndex = 0;
    /**
     * 0 puts the first row at the viewport top; -100 means the content is scrolled up by 100
     * pixels.
     */
    public int scrollOffset = 0;
    private int top = 0;
    private int height = 0;
    /**
     * Total height of the visible rows, computed on each press and used to bound dragging.
     */
    private int contentHeight = 0;
    private int dragStartY = 0;
    private int dragStartOffset = 0;
    /**
     * Selection at the moment of the last press, before the tap changed it.
     */
    private int pressedIndex = -1;
    private boolean dragged = false;

    public ScrollList() {
		super();
		this.selectedIndex = 0;
    }

    public final void paint(final int offsetY, final int screenWidth, final int totalHeight, final Graphics g) {
        this.top = offsetY;
        this.height = totalHeight;
        BaseCanvas.resetClip();
        g.setClip(0, this.top, screenWidth, this.height);
        int yPos = 0;
        if (this.items == null)
            return;
        for (int i = 0; i < this.items.size(); ++i) {
            final BaseItem item;
            if ((item = (BaseItem)this.items.elementAt(i)).visible) {
                // Rows whose top lies above -50 or below the viewport height are skipped. Hidden
                // rows take no space.
                if (this.scrollOffset + yPos >= -50 && this.scrollOffset + yPos <= this.height) {
                    item.draw(g, this.top + this.scrollOffset + yPos, this.selectedIndex == i);
                }
                yPos += item.height;
            }
        }
        if (yPos > this.height) {
            // Scroll indicator, drawn only when the content is taller than the viewport. With
            // height 200, content 400 and offset -100, it sits at top + 175*100/200 = top + 87.
            g.drawImage(Images.lbImage, Images.screenWidth - 3, this.top - (this.height - 25) * this.scrollOffset / (yPos - this.height), 20);
        }
        this.clampOffset();
    }

    private void clampOffset() {
        if (this.items.size() <= 0) {
            return;
        }
        int selectedTop = 0;
        // Sums the heights of every item before the selection to find the selected row's top in
        // content coordinates.
        for (int i = 0; i < this.selectedIndex; ++i) {
            selectedTop += ((BaseItem)this.items.elementAt(i)).height;
        }
        // A row above the viewport is scrolled to the top edge. A row below it is scrolled so its
        // bottom meets the bottom edge: top 300, row height 25 and viewport 200 give offset -125.
        if (this.scrollOffset + selectedTop < 0) {
            this.scrollOffset = -selectedTop;
        }
        if (this.scrollOffset + selectedTop + ((BaseItem)this.items.elementAt(this.selectedIndex)).height > this.height) {
            this.scrollOffset = this.height - selectedTop - ((BaseItem)this.items.elementAt(this.selectedIndex)).height;
        }
    }

    public final void selectPrevious() {
        while (this.items.size() > 0) {
            int visibleCount = 0;
            for (int i = 0; i < this.items.size(); ++i) {
                if (((BaseItem)this.items.elementAt(i)).visible) {
                    visibleCount--;
                }
                if (!((BaseItem)this.items.elementAt(i)).selectable && ((BaseItem)this.items.elementAt(i)).visible) {
                    visibleCount--;
                }
            }
            // The count is zero only when no item is visible, which keeps the loop below from
            // spinning forever.
            if (visibleCount == 0) {
                return;
            }
            // Steps back one row, wrapping from 0 to the last row, and repeats until it reaches a
            // visible row.
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.items.size() - 1;
            }
            if (((BaseItem)this.items.elementAt(this.selectedIndex)).visible) {
                this.clampOffset();
                return;
            }
        }
    }

    public final void selectNext() {
        while (this.items.size() > 0) {
            int visibleCount = 0;
            for (int i = 0; i < this.items.size(); ++i) {
                if (((BaseItem)this.items.elementAt(i)).visible) {
                    ++visibleCount;
                }
                if (!((BaseItem)this.items.elementAt(i)).selectable && ((BaseItem)this.items.elementAt(i)).visible) {
                    ++visibleCount;
                }
            }
            if (visibleCount == 0) {
                return;
            }
            // Steps forward one row, wrapping from the last row to 0, and repeats until it reaches
            // a visible row.
            ++this.selectedIndex;
            if (this.selectedIndex >= this.items.size()) {
                this.selectedIndex = 0;
            }
            if (((BaseItem)this.items.elementAt(this.selectedIndex)).visible) {
                this.clampOffset();
                return;
            }
        }
    }

    /**
     * Returns the bottom edge of the selected row relative to the viewport top, counting every
     * item up to and including it.
     */
    public final int getSelectedY() {
        int accum = 0;
        for (int i = 0; i <= this.selectedIndex; ++i) {
            accum += ((BaseItem)this.items.elementAt(i)).height;
        }
        return accum + this.scrollOffset;
    }

    public final void onPointerPressed(final int y) {
        // Presses outside the viewport are ignored.
        if (y < this.top || y > this.height + this.top) {
            return;
        }
        this.dragged = false;
        this.dragStartY = y;
        this.dragStartOffset = this.scrollOffset;
        this.pressedIndex = this.selectedIndex;
        
        // Converts the screen y into content coordinates. The hit test below covers only visible
        // rows, and a y on a shared border goes to the earlier row.
        final int adjusted = y - this.scrollOffset - this.top;
        int accum = 0;
        int tappedIndex = -1;
        for (int i = 0; i < this.items.size(); ++i) {
            final BaseItem item;
            if ((item = (BaseItem)this.items.elementAt(i)).visible) {
                if (adjusted >= accum && adjusted <= accum + item.height) {
                    tappedIndex = i;
                    break;
                }
                accum += item.height;
            }
        }
        this.contentHeight = 0;
        if (this.items.size() <= 0) {
            this.contentHeight = 0;
        }
        int total = 0;
        for (int i = 0; i < this.items.size(); ++i) {
            if (((BaseItem)this.items.elementAt(i)).visible) {
                total += ((BaseItem)this.items.elementAt(i)).height;
            }
        }
        this.contentHeight = total;
        // A tap below the last row leaves the selection unchanged.
        if (tappedIndex >= 0) {
            this.selectedIndex = tappedIndex;
        }
    }

    public final void onPointerDragged(final int y) {
        if (y < this.top || y > this.height + this.top) {
            return;
        }
        // Once dragging, the content follows the finger from where the press started. The offset
        // is clamped between height - contentHeight and 0: a 200-pixel viewport over 500 pixels of
        // content allows -300 to 0. Shorter content stays at 0.
        if (this.dragged) {
            this.scrollOffset = this.dragStartOffset + (y - this.dragStartY);
            if (this.scrollOffset - this.height < -this.contentHeight) {
                this.scrollOffset = this.height - this.contentHeight;
            }
            if (this.scrollOffset > 0) {
                this.scrollOffset = 0;
            }
        }
        // Movement counts as a drag only after more than 10 pixels, and the move that crosses this
        // threshold does not scroll yet.
        if (!this.dragged && Math.abs(y - this.dragStartY) > 10) {
            this.dragged = true;
        }
    }

    public final boolean isSelectedAt(final int y) {
        if (y < this.top || y > this.height + this.top) {
            return false;
        }
        // True only when the release is inside the viewport, not below the content, and the press
        // left the selection unchanged, as when tapping the row that was already selected.
        return y <= this.top + this.scrollOffset + this.contentHeight && this.pressedIndex == this.selectedIndex;
    }
}

/*
 * Draws a 25-pixel header row: a background image, an optional icon, a title cut to nine
 * characters plus "..." when longer than ten, and a subtitle inside a bordered box at the right
 * edge. When selected, four tiled images fill the box and the subtitle is white; otherwise the
 * subtitle is grey.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HeaderItem extends BaseItem {
    public HeaderItem() {
        height = 25;
    }

    public final void draw(Graphics g, int iy, boolean selected) {
        BaseCanvas.saveClip();
        // Every draw below stays inside this row's band, so images taller than 25 pixels are cut
        // off.
        BaseCanvas.intersectClip(0, iy, Images.screenWidth, 25);
        g.drawImage(Images.a3Icon, 0, iy, 20);
        if (selected) {
        	//right area background
        	BaseCanvas.drawBorder(Images.screenWidth-90, iy+2, 80, 22);
        	
            // Narrows to the inside of the border so the four 20-pixel tiles, spanning 80 pixels
            // from screenWidth-90, show only within the box.
            BaseCanvas.intersectClip(Images.screenWidth - 88, iy + 4, 77, 18);
            for (int i = 0; i < 4; i++) {
                g.drawImage(Images.ss2Image, Images.screenWidth - 90 + i * 20, iy - 5, 20);
            }
            
            // Drops the box clip and re-applies the row band before the icon and text are drawn.
            BaseCanvas.restoreClip();BaseCanvas.intersectClip(0, iy, Images.screenWidth, 25);
            if (icon != null) {
                g.drawImage(icon, 5, iy + 5, 20);
            }
            BaseCanvas.intersectClip(10, iy, Images.screenWidth - 20, 25);
            g.setColor(0xCCCC00);
            // A 12-character title shows as its first 9 characters plus "..."; text starts at x 11
            // without an icon, or 26 to clear an icon drawn at x 5.
            if (title.length() > 10) TextRenderer.drawText(title.substring(0, 9) + "...", icon == null ? 11 : 26, iy + 7, 20, g);
            else TextRenderer.drawText(title, icon == null ? 11 : 26, iy + 7, 20, g);
            g.setColor(0xFFFFFF);
            TextRenderer.drawText(subtitle, Images.screenWidth - 49, iy + 7, 17, g);
        } else {
            if (icon != null) {
                g.drawImage(icon, 5, iy + 5, 20);
            }
            //right area background
        	BaseCanvas.drawBorder(Images.screenWidth-90, iy+2, 80, 22);
        	BaseCanvas.restoreClip();
        	
            BaseCanvas.intersectClip(10, iy, Images.screenWidth - 20, 25);
            g.setColor(0xCCCC00);
            if (title.length() > 10) TextRenderer.drawText(title.substring(0, 9) + "...", icon == null ? 11 : 26, iy + 7, 20, g);
            else TextRenderer.drawText(title, icon == null ? 11 : 26, iy + 7, 20, g);
            
            // Unselected rows draw the subtitle grey and one pixel further left than selected
            // rows.
            g.setColor(0x999999);
            TextRenderer.drawText(subtitle, Images.screenWidth - 50, iy + 7, 17, g);
        }
       BaseCanvas.restoreClip();
        
    }
}

/*
 * A shared static store of screen metrics and every UI image the program draws. loadImages() fills
 * the Image fields from PNG resources under /img through BaseCanvas.loadImage, in one try block.
 * It returns true only if the whole sequence ran without an exception. Drawing code elsewhere,
 * such as ChoiceDialog and ListItem, reads these fields directly and lays out against screenWidth
 * and screenHeight. So loadImages must have succeeded before anything paints, or those reads find
 * null. showBackground() and clearBackground() load or drop just the background image, independent
 * of the full load.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Images
{
    /**
     * Layout width in pixels; ChoiceDialog and ListItem compute their positions from it, with 240
     * as the starting value.
     */
    public static int screenWidth = 240;

    /**
     * Layout height in pixels, starting at 320; dialogs anchor rows and soft keys to the bottom
     * edge from it.
     */
    public static int screenHeight = 320;

    /**
     * An RGB value in the 0xRRGGBB form used by Graphics.setColor, equal to 0xEEEEEE.
     */
    public static int backgroundColor = 15658734;

    /**
     * Every image field starts null and stays null until loadImages or showBackground assigns it.
     */
    public static Image a3Icon = null;
    public static Image tabImage = null;
    public static Image tabSelectedImage = null;
    public static Image barImage = null;
    public static Image sjImage = null;
    public static Image xhImage = null;

    public static Image sxImage = null;
    public static Image dqImage = null;
    public static Image rlbImage = null;
    public static Image rlfImage = null;
    public static Image rldImage = null;
    public static Image rleImage = null;
    public static Image lb2Image = null;
    public static Image mk1Image = null;
    /**
     * ss1Image is the highlight bar's end cap, drawn as-is on the left and mirrored on the right.
     * ss2Image is the 20-px tile repeated between the caps.
     */
    public static Image ss1Image = null;
    public static Image ss2Image = null;
    public static Image sb1Image = null;
    public static Image sb2Image = null;
    public static Image ttImage = null;
    public static Image lgpwImage = null;
    public static Image icon01Image = null;
    public static Image dlsImage = null;
    public static Image shImage = null;
    public static Image titleBarImage = null;
    public static Image ppImage = null;
    public static Image pnImage = null;
    public static Image pp2Image = null;
    public static Image pn2Image = null;
    public static Image psImage = null;
    public static Image pgImage = null;
    public static Image lbImage = null;
    public static Image abImage = null;
    public static Image mokImage = null;
    public static Image mok2Image = null;
    public static Image mbkImage = null;
    public static Image mbk2Image = null;
    public static Image mexImage = null;
    public static Image mex2Image = null;
    public static Image mmnImage = null;
    public static Image mmn2Image = null;
    public static Image vbImage = null;
    public static Image idownImage = null;
    public static Image iheartImage = null;
    public static Image ilistImage = null;
    public static Image imanImage = null;
    public static Image imusicImage = null;
    public static Image istarImage = null;
    public static Image istardImage = null;
    /**
     * ChoiceDialog draws a 15x15 region of this image, rotated one way or the other, as its scroll
     * arrows.
     */
    public static Image iplayImage = null;
    public static Image imusicbImage = null;
    public static Image iieImage = null;

    public static Image iselImage = null;
    public static Image idownpImage = null;
    public static Image backgroundImage = null;

    /**
     * Loads in a fixed order. If any load throws, earlier fields keep their new images, later
     * fields keep their previous values (null on a first call), and false is returned. A caller
     * that gets false cannot assume every field is set.
     */
    public static boolean loadImages()
    {
        try
        {
            backgroundImage = BaseCanvas.loadImage("/img/bg.png");
            a3Icon = BaseCanvas.loadImage("/img/a3.png");
            tabImage = BaseCanvas.loadImage("/img/t.png");
            tabSelectedImage = BaseCanvas.loadImage("/img/ts.png");
            sjImage = BaseCanvas.loadImage("/img/sj.png");
            xhImage = BaseCanvas.loadImage("/img/xh.png");
            sxImage = BaseCanvas.loadImage("/img/sx.png");
            dqImage = BaseCanvas.loadImage("/img/dq.png");
            barImage = BaseCanvas.loadImage("/img/b.png");
            rlbImage = BaseCanvas.loadImage("/img/rlb.png");
            rleImage = BaseCanvas.loadImage("/img/rle.png");
            rlfImage = BaseCanvas.loadImage("/img/rlf.png");
            rldImage = BaseCanvas.loadImage("/img/rld.png");
            lb2Image = BaseCanvas.loadImage("/img/lb2.png");
            mk1Image = BaseCanvas.loadImage("/img/mk1.png");
            ss1Image = BaseCanvas.loadImage("/img/ss1.png");
            ss2Image = BaseCanvas.loadImage("/img/ss2.png");
            sb1Image = BaseCanvas.loadImage("/img/sb1.png");
            sb2Image = BaseCanvas.loadImage("/img/sb2.png");
            ttImage = BaseCanvas.loadImage("/img/tt.png");
            lgpwImage = BaseCanvas.loadImage("/img/lgpw.png");
            icon01Image = BaseCanvas.loadImage("/img/icon01.png");
            dlsImage = BaseCanvas.loadImage("/img/dls.png");
            shImage = BaseCanvas.loadImage("/img/sh.png");
            titleBarImage = BaseCanvas.loadImage("/img/bar.png");
            ppImage = BaseCanvas.loadImage("/img/pp.png");
            pnImage = BaseCanvas.loadImage("/img/pn.png");
            pp2Image = BaseCanvas.loadImage("/img/pp2.png");
            pn2Image = BaseCanvas.loadImage("/img/pn2.png");
            psImage = BaseCanvas.loadImage("/img/ps.png");
            pgImage = BaseCanvas.loadImage("/img/pg.png");
            lbImage = BaseCanvas.loadImage("/img/lb.png");
            abImage = BaseCanvas.loadImage("/img/ab.png");
            BaseCanvas.loadImage("/img/add.png");
            mokImage = BaseCanvas.loadImage("/img/mok.png");
            mok2Image = BaseCanvas.loadImage("/img/mok2.png");
            mbkImage = BaseCanvas.loadImage("/img/mbk.png");
            mbk2Image = BaseCanvas.loadImage("/img/mbk2.png");
            mexImage = BaseCanvas.loadImage("/img/mex.png");
            mex2Image = BaseCanvas.loadImage("/img/mex2.png");
            mmnImage = BaseCanvas.loadImage("/img/mmn.png");
            mmn2Image = BaseCanvas.loadImage("/img/mmn2.png");
            vbImage = BaseCanvas.loadImage("/img/vb.png");
            idownImage = BaseCanvas.loadImage("/img/idown.png");
            BaseCanvas.loadImage("/img/ifolder.png");
            iheartImage = BaseCanvas.loadImage("/img/iheart.png");
            ilistImage = BaseCanvas.loadImage("/img/ilist.png");
            imanImage = BaseCanvas.loadImage("/img/iman.png");
            imusicImage = BaseCanvas.loadImage("/img/imusic.png");
            BaseCanvas.loadImage("/img/ipage.png");
            istarImage = BaseCanvas.loadImage("/img/istar.png");
            istardImage = BaseCanvas.loadImage("/img/istard.png");
            iplayImage = BaseCanvas.loadImage("/img/iplay.png");
            imusicbImage = BaseCanvas.loadImage("/img/imusicb.png");
            iieImage = BaseCanvas.loadImage("/img/iie.png");
            iselImage = BaseCanvas.loadImage("/img/isel.png");
            idownpImage = BaseCanvas.loadImage("/img/idownp.png");
            BaseCanvas.loadImage("/img/iphone.png");
            BaseCanvas.loadImage("/img/imail.png");
            BaseCanvas.loadImage("/img/iuser.png");
            return true;
        }
        catch (Exception e)
        {
        }
        return false;
    }

    /**
     * Reloads only the background, for use after clearBackground has dropped it.
     */
    public static void showBackground()
    {
        backgroundImage = BaseCanvas.loadImage("/img/bg.png");
    }

    /**
     * Drops the reference so the image can be garbage-collected if nothing else holds it. Painting
     * code must cope with a null background until showBackground runs.
     */
    public static void clearBackground()
    {
        backgroundImage = null;
    }
}

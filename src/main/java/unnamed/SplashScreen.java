/*
 * A canvas that paints the logo centred on the background each frame. On the 60th paint it drops
 * the logo and shows the online list view. Key releases are ignored.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SplashScreen extends BaseCanvas {
   public static Image logo = null;
   public int frames = 0;

   public SplashScreen() {
      this.frames = 0;
   }

   public final void paint() {
      resetClip();
      drawBackground();
      if (logo != null) {
         // Anchor 3 combines HCENTER and VCENTER, so the screen centre is the image's centre.
         graphics.drawImage(logo, Images.screenWidth / 2, Images.screenHeight / 2, 3);
      }

      ++this.frames;
      if (this.frames >= 60) {
         logo = null;
         AppState.onlineListView.onShow();
      }
   }

   public static void loadLogo() {
      logo = loadImage("/img/logo.png");
   }

   public final void keyReleased(int keyCode) {
   }
}

/*
 * MIDlet entry point: only the first startApp call hands this instance to AppState.initialize,
 * later resumes skip it, and destroyApp calls AppState.release.
 */
package midlet;

import javax.microedition.midlet.MIDlet;

import unnamed.AppState;

public class BSMidlet extends MIDlet {
   private boolean started;

   public BSMidlet() {
      this.started = false;
   }

   protected void destroyApp(boolean unconditional) {
      AppState.release();
   }

   protected void pauseApp() {
   }

   protected void startApp() {
      if(!this.started) {
         this.started = true;
         AppState.initialize(this);
      }

   }
}

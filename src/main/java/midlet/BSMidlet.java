package midlet;

import javax.microedition.midlet.MIDlet;

import unnamed.AppContext;

public class BSMidlet extends MIDlet {
   private boolean started;

   public BSMidlet() {
      this.started = false;
   }

   protected void destroyApp(boolean unconditional) {
      AppContext.release();
   }

   protected void pauseApp() {
   }

   protected void startApp() {
      if(!this.started) {
         this.started = true;
         AppContext.initialize(this);
      }

   }
}

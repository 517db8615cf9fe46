package unnamed;

final class ResetMenuThread extends Thread {

   public final void run() {
      AppState.lyricModule.activate();

      AppState.loggedIn = false;
      AppState.lyricModule.load(true);
   }
}

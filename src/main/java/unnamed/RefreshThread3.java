package unnamed;

final class RefreshThread3 extends Thread {
   private final ConnectAction owner;

   RefreshThread3(ConnectAction owner) {
      this.owner = owner;
   }

   public final void run() {
      ConnectAction.getOwner(this.owner).retryPlay();
   }
}

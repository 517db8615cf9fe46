package unnamed;

final class TaskThread extends Thread {
    private final CacheStreamer owner;

    TaskThread(CacheStreamer owner) {
        this.owner = owner;
    }

    public final void run() {
        this.owner.download();
    }
}

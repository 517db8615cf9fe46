package unnamed;

final class RestartThread extends Thread {
    private final CacheStreamer owner;

    RestartThread(CacheStreamer owner) {
        this.owner = owner;
    }

    public final void run() {
        this.owner.buffering = false;
        this.owner.switchCache();
    }
}

/*
 * On its own thread, clears the owner's buffering flag, then calls its cache switch.
 */
package unnamed;

final class CacheSwitchThread extends Thread {
    private final CacheStreamer owner;

    CacheSwitchThread(CacheStreamer owner) {
        this.owner = owner;
    }

    public final void run() {
        this.owner.buffering = false;
        this.owner.switchCache();
    }
}

/*
 * Runs the owning CacheStreamer's download on a separate thread when started.
 */
package unnamed;

final class StreamDownloadThread extends Thread {
    private final CacheStreamer owner;

    StreamDownloadThread(CacheStreamer owner) {
        this.owner = owner;
    }

    public final void run() {
        this.owner.download();
    }
}

package unnamed;

final class ResourceLoadThread extends Thread {
    private final RenameCommandListener owner;

    ResourceLoadThread(RenameCommandListener owner) {
        this.owner = owner;
    }

    public final void run() {
        RenameCommandListener.getOwner(owner).load(
                RenameCommandListener.getOwner(owner).songList, "u", 0, 10);
        if (!BaseCanvas.loading) {
            RenameCommandListener.getOwner(owner).refresh();
        }
    }
}

package unnamed;

final class ResourceLoadThread extends Thread {
    private final RenameCommandListener owner;

    ResourceLoadThread(RenameCommandListener owner) {
        this.owner = owner;
    }

    public final void run() {
        RenameCommandListener.getOwner(owner).search(
                RenameCommandListener.getOwner(owner).query, "u", 0, 10);
        if (!BaseCanvas.cancelled) {
            RenameCommandListener.getOwner(owner).buildResultList();
        }
    }
}

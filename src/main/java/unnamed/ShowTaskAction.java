package unnamed;

final class ShowTaskAction implements Action {

    public final void run() {
        ShowTaskThread task = new ShowTaskThread();
        task.start();
    }
}

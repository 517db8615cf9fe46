package unnamed;

// Callback run when a page or a payment step finishes.
interface Task {
    void perform();
}

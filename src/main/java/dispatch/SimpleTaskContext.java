/*
 * TaskContext that holds a task mode fixed at construction and does nothing when afterTask is
 * called.
 */
package dispatch;

final class SimpleTaskContext implements TaskContext {
    private final int mode;

    public SimpleTaskContext(int mode) {
        this.mode = mode;
    }

    @Override
    public void afterTask() {
    }

    @Override
    public int taskMode() {
        return this.mode;
    }
}

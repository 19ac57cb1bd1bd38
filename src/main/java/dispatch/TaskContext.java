/*
 * Contract for a task's context: a hook that RunnableTask calls after the task body, and an int
 * mode.
 */
package dispatch;

public interface TaskContext {
    void afterTask();
    int taskMode();
}

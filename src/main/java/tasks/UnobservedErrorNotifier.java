/*
 * Reports a faulted task whose error nobody read. Task creates this when an error goes unobserved,
 * and getError detaches it. If it is still attached when garbage-collected, finalize passes the
 * error to the global handler.
 */
package tasks;

import bolts.UnobservedTaskException;

/**
 * Used to detect UnobservedTaskExceptions and trigger the UnobservedTaskExceptionHandler.
 */
class UnobservedErrorNotifier {
    private Task<?> task;

    public UnobservedErrorNotifier(Task<?> task) {
        this.task = task;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            Task<?> faultedTask = task;
            if (faultedTask != null) {
                Task.UnobservedExceptionHandler handler = Task.getUnobservedExceptionHandler();
                if (handler != null) {
                    handler.unobservedExceptionThrown(faultedTask, new UnobservedTaskException(faultedTask.getError()));
                }
            }
        } finally {
            super.finalize();
        }
    }

    public void detach() {
        // With the reference cleared, finalize reports nothing.
        task = null;
    }
}

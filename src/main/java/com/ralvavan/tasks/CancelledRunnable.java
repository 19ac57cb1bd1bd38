package com.ralvavan.tasks;

/**
 * Runnable that calls the task's onCancelled.
 */
class CancelledRunnable implements Runnable {

    final Task task;

    /**
     * Keeps the task to call back when run; it must not be null.
     */
    CancelledRunnable(Task task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.onCancelled();
    }
}

/*
 * Runs on the UI thread for a CategoryLoadTask. It reports the task's category and error to the
 * listener, then marks the UI step finished and wakes the task only if the task is already waiting
 * on lock.
 */
package com.ralvavan.dp.kioskkit;

class CategoryNotifyRunnable implements Runnable {
    final CategoryLoadTask task;

    @Override
    public void run() {
        task.callback.runnable.listener.onCategoryFailed(task.category, task.error);
        synchronized (task.lock) {
            task.uiFinished.set(true);
            if (task.waiting.get()) {
                task.lock.notify();
            }
        }
    }

    CategoryNotifyRunnable(CategoryLoadTask paramaiAbcTransactionCategoryRunnableExtended) {
        this.task = paramaiAbcTransactionCategoryRunnableExtended;
    }
}

/*
 * Posted to the main looper by LocalizedConvertTask, so localized fetch listeners receive the
 * task's converted list and error on the main thread.
 */
package app.content2;

/**
 * Notifies callbacks about result loading.
 */
class LocalizedNotifyRunnable implements Runnable {
    final LocalizedConvertTask convertTask;

    LocalizedNotifyRunnable(LocalizedConvertTask localizedConvertTask) {
        this.convertTask = localizedConvertTask;
    }

    @Override
    public void run() {
        this.convertTask.callback.fetchRunnable.coordinator.notifyLocalizedCallbacks(this.convertTask.callback.fetchRunnable.cacheKey, this.convertTask.convertedStitches, this.convertTask.error);
    }
}

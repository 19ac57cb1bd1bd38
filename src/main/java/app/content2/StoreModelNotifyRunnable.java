/*
 * Posted to the main looper by StoreModelConvertTask. It carries the converted stitch so that
 * store model listeners receive it, with the task's error, on the main thread.
 */
package app.content2;

import com.ralvavan.stitch.presentation.entity.Stitch;

/**
 * Notifies callbacks about result loading.
 */
class StoreModelNotifyRunnable implements Runnable {
    final StoreModelConvertTask convertTask;
    final Stitch stitch;

    StoreModelNotifyRunnable(StoreModelConvertTask convertTask, Stitch stitch) {
        this.convertTask = convertTask;
        this.stitch = stitch;
    }

    @Override
    public void run() {
        this.convertTask.callback.fetchRunnable.coordinator.notifyStoreModelCallbacks(this.convertTask.callback.fetchRunnable.cacheKey, this.stitch, this.convertTask.error);
    }
}

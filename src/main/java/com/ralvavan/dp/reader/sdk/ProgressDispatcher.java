/*
 * Relays memory monitor readings to ProgressListeners, passing the monitor's percent as the
 * progress value. The constructor registers with the monitor at once, and release unregisters and
 * stops it.
 */
package com.ralvavan.dp.reader.sdk;

import android.app.Activity;

import app.memory.MemoryMonitor;

import java.util.concurrent.CopyOnWriteArrayList;

public class ProgressDispatcher implements ProgressProvider, MemoryMonitor.MemoryListener {

    private Activity mActivity;
    /**
     * The copy-on-write list lets listeners be added or removed during a dispatch without breaking
     * the loop.
     */
    private CopyOnWriteArrayList<ProgressListener> listeners = new CopyOnWriteArrayList<ProgressListener>();
    private MemoryMonitor monitor = new MemoryMonitor();

    public ProgressDispatcher(Activity acitivty) {
        monitor.addListener(this);
        this.mActivity = acitivty;
    }

    private void notifyProgress(float progress, long usedMemoryInMB, long maxMemoryInMB) {
        for (ProgressListener l : listeners) {
            l.onProgress(progress, usedMemoryInMB, maxMemoryInMB);
        }
    }

    @Override
    public void addListener(ProgressListener listener) {
        // Null listeners are ignored here and in removeListener.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(ProgressListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onMemoryChecked(float percent, long usedMemoryInMB, long maxMemoryInMB) {
        notifyProgress(percent, usedMemoryInMB, maxMemoryInMB);
    }

    @Override
    public void release() {
        monitor.removeListener(this);
        monitor.stop();
    }
}

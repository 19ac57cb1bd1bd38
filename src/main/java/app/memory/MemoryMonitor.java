/*
 * Polls heap use on the main looper. The constructor runs the first check immediately; each check
 * computes the free share of the heap limit, notifies listeners when it is at or below the
 * threshold, and posts itself again after the interval. stop() clears listeners and removes the
 * pending check. The static settings are shared by all instances and are read anew at each check.
 */
package app.memory;

import android.os.Handler;
import android.os.Looper;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.util.concurrent.CopyOnWriteArrayList;

public class MemoryMonitor {

    /**
     * A percentage of the maximum heap, so 20 means notify once free space is 20% or less.
     */
    public static float memoryThresholdPercent = 20f;
    public static float checkIntervalSeconds = 3f;

    private boolean stopped = false;
    private CopyOnWriteArrayList<MemoryListener> listeners = new CopyOnWriteArrayList<MemoryMonitor.MemoryListener>();
    /**
     * Checks after the first are posted to the main thread's looper.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable checkTask = new Runnable() {

        @Override
        public void run() {
            check();
        }
    };

    public MemoryMonitor() {
        // The first check runs before any listener can be added, so it notifies nobody.
        check();
    }

    private void check() {
        try {
            long maxRAM = Runtime.getRuntime().maxMemory();
            long usedRAM = Runtime.getRuntime().totalMemory();
            // The free percentage of the heap limit: with a 256 MB limit and 200 MB allocated it is
            // about 21.9.
            float freePercent = (1 - (float) usedRAM / maxRAM) * 100;

            if (freePercent <= memoryThresholdPercent) {

                notifyListeners(freePercent, usedRAM, maxRAM);
            }

            // 3 seconds becomes a 3000 ms delay. If anything above throws, no further check is
            // posted.
            handler.postDelayed(checkTask, (int) (checkIntervalSeconds * 1000));
        } catch ( Exception e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "MemoryAppChecker",
                    "Error : ", e);
        }
    }

    private void notifyListeners(float freePercent, long usedRAM, long maxRAM) {
        for (MemoryListener listener : listeners) {
            listener.onMemoryChecked(freePercent, usedRAM, maxRAM);
        }
    }

    /**
     * Removing the pending task ends the polling chain, since each check schedules the next.
     */
    public void stop() {
        listeners.clear();
        this.stopped = true;
        this.handler.removeCallbacks(checkTask);
    }

    public void addListener(MemoryListener listener) {
        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(MemoryListener listener) {
        if (listener != null) {
            this.listeners.remove(listener);
        }
    }

    public interface MemoryListener {
        void onMemoryChecked(float freePercent, long usedRAM, long maxRAM);
    }
}

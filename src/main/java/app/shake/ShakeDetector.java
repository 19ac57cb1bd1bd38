package app.shake;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * ShakeDetector is used to hook into a physical shake of an Android device,
 * using the accelerometer.
 */
public class ShakeDetector implements SensorEventListener {
    /**
     * Compared against the acceleration magnitude in m/s². Gravity alone gives about 9.81, so a
     * device at rest stays below it.
     */
    private static final double DEFAULT_THRESHOLD = 13;

    /**
     * Listener for receiving shake events.
     */
    public interface ShakeListener {
        void onShake();
    }

    private final ShakeListener listener;

    private SensorManager sensorManager;
    private Sensor sensor;

    private final ShakeWindow window = new ShakeWindow();

    public ShakeDetector(ShakeListener listener) {
        this.listener = listener;
    }

    private boolean isShake(SensorEvent event) {
        // This is the squared magnitude. Example: (3, 4, 12) gives 169, whose root is 13, which is
        // not above the threshold, so that sample is not a shake.
        final float acceleration = event.values[0] * event.values[0] +
                event.values[1] * event.values[1] +
                event.values[2] * event.values[2];
        return (Math.sqrt(acceleration) > DEFAULT_THRESHOLD);
    }

    /**
     * Start shake detection.
     * @return True if successfully started, false otherwise.
     */
    public boolean start(SensorManager sensorManager) {
        // Already started: returns true without registering again. A different manager passed here
        // is ignored.
        if (sensor != null) {
            return true;
        }
        Sensor possibleSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Stored even when null, so a failed start leaves the detector unstarted and can be
        // retried.
        sensor = possibleSensor;
        if (sensor != null) {
            this.sensorManager = sensorManager;
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        }
        return sensor != null;
    }

    /**
     * Stop shake detection.
     */
    public void stop() {
        // Does nothing when not started.
        if (sensor != null) {
            sensorManager.unregisterListener(this, sensor);
            sensorManager = null;
            sensor = null;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
       /* intentionally empty */
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        boolean shake = isShake(event);
        long timestamp = event.timestamp;

        ShakeWindow window = this.window;
        window.addSample(timestamp, shake);
        // The window is cleared before the callback, so the next shake needs a new full window of
        // samples.
        if (window.isShakeDetected()) {
            window.clear();
            listener.onShake();
        }
    }

    /**
     * EventPool maintains references for EventNode.
     *
     * Because we will receive a ton of sensor events during shake detection, we
     * should manage our pool of event nodes.
     */
    static class EventPool {
        /**
         * A LIFO free list of nodes. Obtained nodes keep stale fields and links, so callers must
         * overwrite every field.
         */
        private EventNode pool;

        EventNode obtain() {
            EventNode out = pool;
            if (out == null) {
                out = new EventNode();
            } else {
                pool = out.next;
            }
            return out;
        }

        void recycle(EventNode node) {
            node.next = pool;
            pool = node;
        }

    }

    /**
     * EventNode is a node of a singly-linked list of sensor event values.
     */
    static class EventNode {
        EventNode next;
        long timestamp;
        boolean accelerating;
    }

    /**
     * ShakeWindow represents a set of sensor events over a period of time.
     */
    static class ShakeWindow {
        final static long NS_PER_US = 1000L;
        final static long NS_PER_MS = NS_PER_US * 1000L;

        // Remove any events older than 500ms
        private final static long WINDOW_SIZE_NS = NS_PER_MS * 500L;

        // The entire window must be at least 250ms
        private final static long MIN_SHAKE_DURATION_NS = NS_PER_MS * 250L;

        private EventNode head, tail;
        private int count, shakeCount;
        private final EventPool pool;

        ShakeWindow() {
            pool = new EventPool();
        }

        void addSample(long timestamp, boolean accelerating) {
            evictOld(timestamp - WINDOW_SIZE_NS);

            EventNode sample = pool.obtain();
            sample.timestamp = timestamp;
            sample.accelerating = accelerating;
            // A pooled node may still point into its old chain.
            sample.next = null;

            if (tail != null) {
                tail.next = sample;
            }
            tail = sample;
            if (head == null) {
                head = sample;
            }

            count++;

            if (accelerating) {
                shakeCount++;
            }
        }

        void clear() {
            while (head != null) {
                EventNode node = head;
                head = node.next;
                pool.recycle(node);
            }
            tail = null;
            count = 0;
            shakeCount = 0;
        }

        void evictOld(long timeBoundaryNS) {
            // Age eviction stops once only 3 samples remain, so a slow event stream still keeps
            // its last 3 samples.
            while (count >= 4) {
                EventNode node = head;
                if (node == null) {
                    return;
                }
                long delta = timeBoundaryNS - node.timestamp;
                // The head is at or after the boundary. Timestamps are taken to rise, so nothing
                // later is older.
                if (delta <= 0) {
                    // node is within our bounds, no more to remove.
                    return;
                }

                if (node.accelerating) {
                    shakeCount--;
                }
                count--;
                head = node.next;
                if (head == null) {
                    tail = null;
                }
                pool.recycle(node);
            }
        }

        boolean isShakeDetected() {
            EventNode tail = this.tail;
            EventNode head = this.head;
            // The samples must span at least 250 ms.
            if (tail == null || head == null ||
                    (tail.timestamp - head.timestamp) < MIN_SHAKE_DURATION_NS) {
                return false;
            }
            int numberOfShakes = shakeCount;
            int numberOfSamples = count;
            // About 75% of samples, rounded down in parts. Example: 10 samples need 5 + 2 = 7
            // shaking ones, and 3 samples need 1 + 0 = 1.
            int requiredShakeSamples = (numberOfSamples >> 1) + (numberOfSamples >> 2);
            return numberOfShakes >= requiredShakeSamples;
        }
    }
}

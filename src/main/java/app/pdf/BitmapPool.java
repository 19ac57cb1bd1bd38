/*
 * Holds a lazily created, app-wide queue of Bitmaps: callers hand bitmaps back with release and
 * take one again with acquire, which returns null once the queue is empty. The concurrent queue
 * lets several threads share the pool without locking.
 */
package app.pdf;

import android.graphics.Bitmap;

import java.util.concurrent.ConcurrentLinkedQueue;

public class BitmapPool {
    private final ConcurrentLinkedQueue<Bitmap> bitmaps = new ConcurrentLinkedQueue<>();

    private BitmapPool() {
        Runtime.getRuntime().maxMemory();
    }

    public static BitmapPool getInstance() {
        return Holder.INSTANCE;
    }

    public void release(Bitmap bitmap) {
        bitmaps.add(bitmap);
    }

    public Bitmap acquire() {
        return bitmaps.poll();
    }

    public void clear() {
        bitmaps.clear();
    }

    /**
     * The nested holder class is loaded only on the first getInstance call, so the single pool is
     * created lazily and once.
     */
    private static class Holder {
        private static BitmapPool INSTANCE = new BitmapPool();
    }
}

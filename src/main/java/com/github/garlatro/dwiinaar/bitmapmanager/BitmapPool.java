/*
 * Hands out reusable Android Bitmaps sized to a requested width, height and config, and takes them
 * back for later reuse. A single static pool instance is shared by all callers. Released bitmaps
 * are grouped by allocation byte count in a sorted map. A request first reuses a pooled bitmap
 * whose allocation is at least the needed size and reconfigures it, and otherwise allocates a new
 * one with power-of-two dimensions so it can be reused for more sizes later.
 */
package com.github.garlatro.dwiinaar.bitmapmanager;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;

import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;

import app.drawing2.BitmapUtils;

/**
 * Provides cache mechnisms for Bitmap objects.
 * Methods of {@link BitmapPool} are threadsafe as they use synchronized blocks.
 */
public abstract class BitmapPool {
    /**
     * Created when the class loads, so getInstance never returns null unless a subclass replaces
     * it.
     */
    protected static BitmapPool instance = new BucketBitmapPool();

    public static BitmapPool getInstance() {
        return instance;
    }

    protected BitmapPool() {
    }

    public abstract Bitmap getBitmap(final int width, final int height, final Bitmap.Config config) throws OutOfMemoryError;

    public abstract void release(final Bitmap bitmap);

    public abstract void clear();

    /**
     * Cache for Bitmaps
     * KitKat+ only.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected static class BucketBitmapPool extends BitmapPool {
        /**
         * Keys are allocation sizes in bytes; the TreeMap ordering is what lets findBucket use
         * ceilingKey.
         */
        final Map<Integer, Queue<Bitmap>> buckets = new TreeMap<>();

        @Override
        public synchronized Bitmap getBitmap(final int width, final int height, final Bitmap.Config config) throws OutOfMemoryError {
            // Needed byte count, for example 100 x 50 at 4 bytes per pixel gives 20000.
            final int size = (width * height * BitmapUtils.getBytesPerPixel(config));

            final Queue<Bitmap> bucket = findBucket(size);
            if (bucket != null) {
                final Bitmap result = bucket.poll();
                if (result != null) {
                    // reconfigure changes the dimensions in place; the bucket was chosen so the
                    // pooled allocation is at least size bytes.
                    result.reconfigure(width, height, config);
                    return result;
                }
            }

            // Over-allocating makes the bitmap fit later, larger requests; for example a width of
            // 100 becomes 128 and 128 stays 128.
            final int w = roundUpToPowerOfTwo(width);
            final int h = roundUpToPowerOfTwo(height);
            try {
                final Bitmap result = Bitmap.createBitmap(w, h, config);
                result.reconfigure(width, height, config);
                return result;
            } catch (final OutOfMemoryError e) {
                // Dropping every pooled reference lets the collector reclaim them before one
                // retry; a second OutOfMemoryError propagates to the caller.
                clear();
                System.gc();
                final Bitmap result = Bitmap.createBitmap(w, h, config);
                result.reconfigure(width, height, config);
                return result;
            }
        }

        @Override
        public synchronized void clear() {
            buckets.clear();
        }

        @Override
        public synchronized void release(final Bitmap bitmap) {
            // Keyed by the real allocation, which can exceed the current width times height after
            // a reconfigure.
            final int size = bitmap.getAllocationByteCount();
            final Queue<Bitmap> bucket = buckets.get(size);
            if (bucket != null) {
                bucket.offer(bitmap);
            } else {
                buckets.put(size, new LinkedList<Bitmap>() {{
                    offer(bitmap);
                }});
            }
        }

        protected Queue<Bitmap> findBucket(final int size) {
            Queue<Bitmap> equal = buckets.get(size);
            if(equal != null && !equal.isEmpty()) {
                return equal;
            }
            // Only the smallest key at or above size is tried; if that queue is empty, the search
            // stops and null is returned.
            Integer bigger = ((TreeMap<Integer, Queue<Bitmap>>)buckets).ceilingKey(size);
            if(bigger != null) {
                equal = buckets.get(bigger);
                if(equal != null && !equal.isEmpty()) {
                    return equal;
                }
            }
            return null;
        }

        protected static int roundUpToPowerOfTwo(final int x) {
            // Spreads the highest set bit of x - 1 into all lower bits, then adds one; 100 gives
            // 99 = 1100011b, then 127, then 128.
            int result = x - 1;
            result |= result >> 1;
            result |= result >> 2;
            result |= result >> 4;
            result |= result >> 8;
            result |= result >> 16;
            return result + 1;
        }
    }
}

package app.image.loader;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Reuses bitmaps keyed by width and height, handing out only bitmaps of the requested config,
 * keeping at most maxPerKey bitmaps per key and recycling the rest.
 */
public class BitmapPool
{
    private int maxPerKey;
    private ConcurrentHashMap<Long, ConcurrentLinkedQueue<Bitmap>> bitmapsByKey;
    public BitmapPool(int maxPerKey) {
        this.maxPerKey = maxPerKey;
        this.bitmapsByKey = new ConcurrentHashMap();
    }

    public synchronized Bitmap obtain(int width, int height, Bitmap.Config config)
    {
        // The key holds both width and height, and a pooled bitmap is only reused if its config
        // matches the requested one.
        long l = key(width, height);
        ConcurrentLinkedQueue queue = (ConcurrentLinkedQueue)this.bitmapsByKey.get(Long.valueOf(l));
        Bitmap result = take(queue, config);
        if (result == null)
        {
            Bitmap created;
            try
            {
                created = Bitmap.createBitmap(width, height, config);
                result = created;
            } catch (OutOfMemoryError error){
                // On out of memory the pool is emptied and null is returned.
                clear();
                Logger.getInstance().log(LoggerInterface.Priority.FATAL, "WorkerCache", "Out of memory.", error);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static long key(int width, int height)
    {
        return ((long) width << 32) | (height & 0xFFFFFFFFL);
    }

    private static Bitmap take(ConcurrentLinkedQueue queue, Bitmap.Config config)
    {
        if (queue == null) return null;
        for (Object o : queue) {
            Bitmap b = (Bitmap) o;
            if (b.getConfig() == config && queue.remove(b)) return b;
        }
        return null;
    }

    public synchronized void clear()
    {
        this.bitmapsByKey.clear();
        System.gc();
    }

    public synchronized void recycle(Bitmap bitmap)
    {
        if ((bitmap != null) && (!bitmap.isRecycled()))
        {
            long l = key(bitmap.getWidth(), bitmap.getHeight());
            ConcurrentLinkedQueue queue = (ConcurrentLinkedQueue)this.bitmapsByKey.get(Long.valueOf(l));
            if (queue == null)
            {
                queue = new ConcurrentLinkedQueue();
                // Pooled bitmaps are filled with white before they are reused.
                bitmap.eraseColor(Color.WHITE);
                queue.add(bitmap);
                this.bitmapsByKey.put(l, queue);
                return;
            }

            if (queue.size() < maxPerKey)
            {
                bitmap.eraseColor(Color.WHITE);
                // Ignores a bitmap that is already queued, so it cannot be handed out twice.
                if (queue.contains(bitmap)) return;
                queue.add(bitmap); return;
            }

            // The queue for this key is full, so the bitmap's memory is freed instead of being
            // kept.
            bitmap.recycle();
        }
    }
}

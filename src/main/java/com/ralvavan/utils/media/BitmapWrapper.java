/*
 * Holds one bitmap decoded from a file path or a resource ID, subsampled so neither side exceeds a
 * size cap, and reports results to a listener through a shared SafeHandler. A source comes from a
 * constructor or reuse(); load(), resume() or preload() call check(), which queues an AsyncLoader
 * on a static executor that runs loadBitmap(). Each source and cap form a key such as "path@2048",
 * and its holders are counted in a static map so that destroy() removes the key from the shared
 * BitmapCache only once the count reaches 0. On OutOfMemoryError a load retries at a smaller cap.
 * A bitmap dropped by reuse() is offered as inBitmap to the next decode.
 */
package com.ralvavan.utils.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.widget.ImageView;

import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.cache.OnEntryRemovedListener;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.io.SharedBufferedInputStream;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.IOUtils;

public class BitmapWrapper implements OnEntryRemovedListener {
    private static final String LOG_TAG = BitmapWrapper.class.getSimpleName();

    private static final boolean DEBUG = false;

    private static final int MIN_MAXSIZE = 256; /* low boundary for output size */
    private static final int DEFAULT_MAXSIZE = 2048; /* default size for output size */

    /**
     * Scratch space BitmapFactory uses while decoding; this one array is shared by every wrapper's
     * options and by the size probe.
     */
    private static final int TEMP_STORAGE_SIZE = 16 * 1024;
    /**
     * Read buffer shared by every SharedBufferedInputStream opened on a plain file.
     */
    private static final int DECODE_BUFFER_SIZE = 64 * 1024;

    /**
     * Queued by check(); decodes on the executor thread at the cap that is current when it starts.
     */
    private class AsyncLoader implements Runnable {
        @Override
        public void run() {
            loadBitmap(_curMaxSize);
            // requestCancel() may have dropped this loader and check() may have queued a newer one
            // meanwhile; clearing only when the field still points here keeps the newer loader.
            if (_loader == this) {
                _loader = null;
            }
        }
    }

    private static BlockingQueue<Runnable> sWorkQueue = new LinkedBlockingQueue<Runnable>();
    /**
     * With an unbounded queue, ThreadPoolExecutor adds threads past the core size of 1 only when
     * the queue is full, which never happens here, so queued loads run one after another on a
     * single worker. That worker is the only thread that decodes, because decode() is reached only
     * from AsyncLoader.
     */
    private static ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(1, 5, 200, TimeUnit.MILLISECONDS, sWorkQueue);
    /**
     * Holder count per key, shared by all wrappers; entries are created on first load and never
     * removed, so a count can sit at 0.
     */
    private static Map<String, AtomicInteger> sReferences = new HashMap<String, AtomicInteger>();
    /**
     * Listener callbacks are posted here rather than called on the loader thread.
     */
    private static SafeHandler sHandler = SafeHandler.getInstance();
    private static byte[] sSharedTempStorage = new byte[TEMP_STORAGE_SIZE];
    private static byte[] sDecodeBuffer = new byte[DECODE_BUFFER_SIZE];

    /**
     * Bounds-only options that read an image's width and height before the real decode.
     */
    private static BitmapFactory.Options sDecodeOptionsForSize = new BitmapFactory.Options();

    /**
     * Per-wrapper decode options; they also carry the cancel flag set by requestCancelDecode() and
     * the inBitmap offered by reuse().
     */
    private BitmapFactory.Options _options;
    private Bitmap _bitmap;
    private BitmapCache _cache;
    private Context _context;
    private BitmapWrapperListener _listener;
    private String _path;
    /**
     * Source plus cap, e.g. "/sdcard/a.jpg@2048"; names the bitmap in sReferences and the cache,
     * and lets loadBitmap() tell whether its result is stale.
     */
    private String _key;
    /**
     * Resource ID; 0 means no resource is set.
     */
    private int _res;
    /**
     * Callbacks are posted only while this is true: load() and resume() set it, pause() and
     * unload() clear it.
     */
    private boolean _active = false;
    /**
     * Limit for each side of the decoded bitmap; getSampleSize() divides by it.
     */
    private int _curMaxSize = DEFAULT_MAXSIZE;

    /**
     * Queued or running load; null when none, which lets check() queue another.
     */
    private AsyncLoader _loader = null;

    /**
     * Error handed to onInvalidBitmap() when a held bitmap is let go by destroy(), reuse() or
     * eviction.
     */
    public class BitmapUnloadedException extends RuntimeException {
        private static final long serialVersionUID = 7422867540123569859L;
    }

    /**
     * Both callbacks arrive through sHandler and are never called directly on the decode thread.
     */
    public interface BitmapWrapperListener {
        public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap);

        public void onInvalidBitmap(BitmapWrapper wrapper, Throwable error);
    }

    /**
     * Shows each valid bitmap in the ImageView; an invalid result is ignored, so the view keeps
     * what it showed.
     */
    public static class SimpleImageViewProviderListener implements BitmapWrapperListener {
        protected ImageView _imageView;

        public SimpleImageViewProviderListener(final ImageView imageView) {
            _imageView = imageView;
        }

        @Override
        public void onInvalidBitmap(BitmapWrapper wrapper, Throwable error) {

        }

        @Override
        public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap) {
            _imageView.setImageBitmap(bitmap);
        }
    }

    static {
        // Only outWidth and outHeight are filled in; no pixels are allocated.
        sDecodeOptionsForSize.inJustDecodeBounds = true;
        sDecodeOptionsForSize.inTempStorage = sSharedTempStorage;
    }

    /**
     * Binds to a file path with a key such as "/sdcard/a.jpg@2048"; nothing is decoded until
     * load(), resume() or preload().
     */
    public BitmapWrapper(final Context context, final String path, final BitmapWrapperListener listener) {
        _res = 0;
        _path = path;
        _key = path + '@' + DEFAULT_MAXSIZE;
        init(context, listener);
    }

    /**
     * Binds to a resource ID with a key such as "42@2048".
     */
    public BitmapWrapper(final Context context, final int res, final BitmapWrapperListener listener) {
        _path = null;
        _res = res;
        _key = String.valueOf(res) + '@' + DEFAULT_MAXSIZE;
        init(context, listener);
    }

    /**
     * Starts with no source and no key, and with mutable decoding turned on; check() does nothing
     * until reuse() sets a source.
     */
    public BitmapWrapper(final Context context, final BitmapWrapperListener listener) {
        _path = null;
        _res = 0;
        _context = context;
        _listener = listener;
        _cache = BitmapCache.getInstance(context);
        _options = new BitmapFactory.Options();
        _options.inTempStorage = sSharedTempStorage;
        enableReusing();
    }

    /**
     * Queues a load only if nothing usable is held, no load is pending and a source is set.
     * mCancel is reset because an earlier requestCancelDecode() leaves it true, and loadBitmap()
     * would then stay silent on a null result.
     */
    private void check() {
        if (!loaded() && _loader == null && isBound()) {
            _options.mCancel = false;
            _loader = new AsyncLoader();
            sExecutor.execute(_loader);
        }
    }

    /**
     * Drops one holder of the current key while locking on the wrapper; a key that was never
     * counted is left alone.
     */
    private static void decRef(final BitmapWrapper bw) {
        synchronized (bw) {
            if (sReferences.get(bw._key) != null) {
                sReferences.get(bw._key).decrementAndGet();
            }
        }
    }

    /**
     * Calls getSampleSize() first to set inSampleSize, then opens the source a second time for the
     * real decode. A resource is opened with a TypedValue so decodeResourceStream sees its
     * density. A path goes through InputStreamFactory when isZaveCrypted() is true, and otherwise
     * through a buffered file stream. Returns null when BitmapFactory produces no bitmap.
     */
    private Bitmap decode() throws IllegalArgumentException, OutOfMemoryError, IOException {
        Bitmap bitmap = null;
        InputStream input = null;
        try {
            _options.inSampleSize = getSampleSize();

            if (_path == null) {
                TypedValue value = new TypedValue();
                input = _context.getResources().openRawResource(_res, value);
                bitmap = BitmapFactory.decodeResourceStream(_context.getResources(), value, input, null, _options);
            } else {
                if (InputStreamFactory.getInstance().isZaveCrypted()) {
                    input = InputStreamFactory.getInstance().createInputStream(_path);
                } else {
                    input = new SharedBufferedInputStream(new FileInputStream(_path), sDecodeBuffer);
                }
                bitmap = BitmapFactory.decodeStream(input, null, _options);
            }
        } finally {
            // Closes the stream even when decoding throws; a FileNotFoundException or other
            // IOException still propagates to loadBitmap().
            IOUtils.closeQuietly(input);
        }
        return bitmap;
    }

    /**
     * Reads only the image bounds into the shared sDecodeOptionsForSize, then turns them into the
     * subsampling factor.
     */
    private int getSampleSize() throws FileNotFoundException {
        if (_path == null) {
            BitmapFactory.decodeResource(_context.getResources(), _res, sDecodeOptionsForSize);
        } else {
            InputStream input = null;
            try {
                if (InputStreamFactory.getInstance().isZaveCrypted()) {
                    input = InputStreamFactory.getInstance().createInputStream(_path);
                } else {
                    input = new SharedBufferedInputStream(new FileInputStream(_path), sDecodeBuffer);
                }
                BitmapFactory.decodeStream(input, null, sDecodeOptionsForSize);
            } finally {
                IOUtils.closeQuietly(input);
            }
        }

        // The larger ratio is rounded up, so e.g. 5000x3000 with cap 2048 gives ceil(2.44) = 3;
        // an image within the cap in both dimensions stays at 1.
        int divider = (sDecodeOptionsForSize.outWidth > _curMaxSize || sDecodeOptionsForSize.outHeight > _curMaxSize)
                ? (int) Math.ceil(Math.max(sDecodeOptionsForSize.outWidth / (double) _curMaxSize,
                        sDecodeOptionsForSize.outHeight / (double) _curMaxSize))
                : 1;

        return divider;
    }

    /**
     * Counts one more holder of the current key, starting at 1 the first time the key appears.
     */
    private static void incRef(final BitmapWrapper bw) {
        synchronized (bw) {
            if (sReferences.get(bw._key) == null) {
                sReferences.put(bw._key, new AtomicInteger(1));
            } else {
                sReferences.get(bw._key).incrementAndGet();
            }
        }
    }

    /**
     * Setup shared by the path and resource constructors; every wrapper's options point at the
     * same temp storage.
     */
    private void init(final Context context, final BitmapWrapperListener listener) {
        _context = context;
        _listener = listener;
        _cache = BitmapCache.getInstance(context);
        _options = new BitmapFactory.Options();
        _options.inTempStorage = sSharedTempStorage;

        if (_bitmap != null) {
            if (_bitmap.isRecycled()) {
                _bitmap = null;
                _cache.remove(_key);
            } else {
                incRef(this);
            }
        }
    }

    /**
     * A source is present when either a nonzero resource ID or a path is set.
     */
    private boolean isBound() {
        return _res != 0 || _path != null;
    }

    /**
     * Runs on the executor thread; the recursive calls below retry the same decode with changed
     * settings.
     */
    @SuppressLint("NewApi")
    private void loadBitmap(final int maxSize) {
        try {

            // getSampleSize() reads the cap from the field, so it has to be stored before
            // decode().
            _curMaxSize = maxSize;
            final String key = _key;
            final Bitmap bitmap = decode();
            // A load superseded by reuse() leaves the result to the newer load.
            if (!key.equals(_key)) {
                return;
            }
            _bitmap = bitmap;

            if (_bitmap != null) {
                incRef(this);
                notifyValid();
            } else {
                // mCancel is set by requestCancelDecode(), so a null result after a cancel is not
                // reported as a failure.
                if (!_options.mCancel) {
                    notifyInvalid(new UnknownError());
                }
            }

        } catch (IllegalArgumentException ex) {
            // BitmapFactory throws this when the inBitmap cannot hold the new image, so the decode
            // is retried once without it. If no inBitmap was set, nothing is reported.
            if (_options.inBitmap != null) {
                _options.inBitmap = null;
                loadBitmap(maxSize);
            }

        } catch (OutOfMemoryError ex) {
            // Frees cache memory and retries at a quarter of the cap while that quarter stays
            // above 256. From 2048 it retries once at 512; a second failure at 512 (512 / 4 = 128)
            // is reported.
            _cache.clear();
            _bitmap = null;
            if (maxSize / 4 > MIN_MAXSIZE) {
                loadBitmap(maxSize / 4);
            } else {
                notifyInvalid(ex);
            }
        } catch (IOException ex) {
            _bitmap = null;
            notifyInvalid(ex);
        }

        finally {
            // An inBitmap is offered only to the single decode that follows reuse().
            _options.inBitmap = null;
        }
    }

    /**
     * Posted rather than called, and skipped while inactive or with no listener.
     */
    private void notifyInvalid(final Throwable error) {
        if (_active && _listener != null) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    _listener.onInvalidBitmap(BitmapWrapper.this, error);
                }
            });
        }
    }

    private void notifyValid() {
        if (_active && _listener != null) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    // _bitmap is read when the runnable runs, not when it is posted, so it
                    // reflects any change made in between.
                    _listener.onValidBitmap(BitmapWrapper.this, _bitmap);
                }
            });
        }
    }

    @SuppressLint("NewApi")
    private void requestCancel() {
        _options.requestCancelDecode();
        sExecutor.remove(_loader);
        _loader = null;
    }

    /**
     * Releases the held bitmap, or cancels any pending load when none is held.
     */
    public void destroy() {
        if (_bitmap != null) {
            decRef(this);
            // Remove from cache only if there is no other user of this key
            if (loaded() && sReferences.get(_key) != null && sReferences.get(_key).get() == 0) {
                _cache.remove(_key);
            }
            _bitmap = null;
            notifyInvalid(new BitmapUnloadedException());
        } else {
            requestCancel();
        }
    }

    @SuppressLint("NewApi")
    public void enableQuality() {
        // ARGB_8888 uses four bytes per pixel, against two for the RGB_565 chosen by
        // enableSpeed().
        _options.inPreferQualityOverSpeed = true;
        _options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    }

    @SuppressLint("NewApi")
    public void enableReusing() {
        // Mutable bitmaps can later be passed as inBitmap by reuse(); with scaling off, resource
        // decodes keep their stored pixel size.
        _options.inMutable = true;
        _options.inSampleSize = 1;
        _options.inScaled = false;
    }

    @SuppressLint("NewApi")
    public void enableSpeed() {
        _options.inPreferQualityOverSpeed = false;
        _options.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    @Override
    @Deprecated
    public void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * May be null or recycled; check loaded() first.
     */
    public Bitmap get() {
        return _bitmap;
    }

    public boolean loaded() {
        return _bitmap != null && !_bitmap.isRecycled();
    }

    /**
     * Marks the wrapper active, then either reports the held bitmap at once or starts a load whose
     * result will be posted.
     */
    public void load() {
        _active = true;
        if (this.loaded()) {
            notifyValid();
        } else {
            check();
        }
    }

    @Override
    @Deprecated
    @SuppressLint("NewApi")
    public void onEntryRemoved(final boolean evicted, final String key, final Bitmap oldValue, final Bitmap newValue) {
        // An evicted entry is released and reloaded. For non-mutable decoding the cap is halved
        // first, e.g. 2048 to 1024, which also changes the key; setMaxSize() takes effect because
        // destroy() has just cleared _bitmap.
        if (evicted) {
            destroy();
            notifyInvalid(new BitmapUnloadedException());
            if (!_options.inMutable) {
                setMaxSize(_curMaxSize / 2);
            }
            check();
        } else {
            // A replaced entry's new bitmap becomes the held one and is reported.
            if (newValue != null) {
                _bitmap = newValue;
                notifyValid();
            }
        }

    }

    /**
     * Zero when nothing usable is held.
     */
    public long memorySize() {
        return loaded() ? BitmapUtils.getAllocationByteCount(_bitmap) : 0;
    }

    public void pause() {
        // destroy() runs while the wrapper is still active, so the release of a held bitmap is
        // still reported.
        destroy();
        _active = false;
    }

    /**
     * Unlike load(), a bitmap already held is not reported again; only a missing one is loaded.
     */
    public void resume() {
        _active = true;
        check();
    }

    /**
     * Loads without activating, so the result is kept but not reported; a later load() then
     * reports it at once through loaded().
     */
    public void preload() {
        check();
    }

    @SuppressLint("NewApi")
    public synchronized void reuse(final String path) {
        if (path == null)
            throw new IllegalArgumentException("Path was null");

        if (!path.equals(_path)) {
            if (_bitmap != null) {
                // Don't use bitmap buffer if no longer mutable / already
                // recycled
                if (_bitmap.isMutable() && !_bitmap.isRecycled()) {
                    // A usable old bitmap becomes the decode target for the new image;
                    // loadBitmap() drops it again if it does not fit.
                    _options.inBitmap = _bitmap;
                } else {
                    _options.inBitmap = null;
                }

                decRef(this);
                _bitmap = null;
                notifyInvalid(new BitmapUnloadedException());
            }

            requestCancel();

            _res = 0;
            _path = path;
            // The new key keeps the current cap, e.g. "/sdcard/b.jpg@1024" after a halving.
            _key = _path + '@' + _curMaxSize;

            // requestCancel() left mCancel set; clearing it lets a later null result be reported
            // as a failure.
            _options.mCancel = false;
        }
    }

    @SuppressLint("NewApi")
    public synchronized void reuse(final int res) {
        if (res != _res) {
            if (_bitmap != null) {
                // Don't use bitmap buffer if not longer mutable / already
                // recycled
                if (_bitmap.isMutable() && !_bitmap.isRecycled()) {
                    _options.inBitmap = _bitmap;
                } else {
                    _options.inBitmap = null;
                }

                decRef(this);
                _bitmap = null;
                notifyInvalid(new BitmapUnloadedException());
            }

            requestCancel();

            _res = res;
            _path = null;
            _key = String.valueOf(res) + '@' + _curMaxSize;

            _options.mCancel = false;
        }
    }

    @SuppressLint("NewApi")
    public void setConfiguration(final Bitmap.Config config) {
        _options.inPreferredConfig = config;
    }

    @SuppressLint("NewApi")
    public void setMaxSize(final int maxSize) {
        if (_bitmap == null) {
            _curMaxSize = Math.max(MIN_MAXSIZE, maxSize);
            _key = new StringBuilder().append(_path != null ? _path : String.valueOf(_res)).append('@')
                    .append(maxSize).toString();
        }
    }

    public void setListener(final BitmapWrapperListener listener) {
        _listener = listener;
    }

    @Override
    public String toString() {
        // For a path, the id keeps only the last '/' and what follows it, e.g. "/a.jpg@2048".
        return new StringBuilder().append("BitmapWrapper@").append(Integer.toHexString(this.hashCode()))
                .append("{id: ").append(_path == null ? _key : _key.substring(_key.lastIndexOf('/')))
                .append(", loaded: ").append(loaded()).append(", refcount: ")
                .append(sReferences.get(_key) == null ? 0 : sReferences.get(_key).get()).append("}").toString();
    }

    /**
     * Stops delivery and pending work. The held bitmap is kept unless the cache is near its limit;
     * because _active is already false, its release is not reported.
     */
    public void unload() {
        _active = false;
        requestCancel();

        if (_cache.isNearLimit()) {
            destroy();
        }
    }

}

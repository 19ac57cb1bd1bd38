/*
 * Stores bitmaps on disk under string keys through a DiskLruCache with one value per entry,
 * compressing them on write and decoding them on read. Either constructor opens the cache. put
 * compresses through writeBitmapToFile into an editor, then commits or aborts. The getBitmap
 * variants and containsKey read a snapshot and close it on every path. Read and maintenance errors
 * are logged and turned into null, false or no-op results rather than thrown.
 */
package com.ralvavan.utils.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskLruImageCache {

    private static final String LOG_TAG = "DiskLruImageCache";

    /**
     * clearCache replaces this field, so other methods must read it at each call rather than keep
     * their own reference.
     */
    private DiskLruCache _diskCache;
    /**
     * Both constructors overwrite these defaults with caller values; Bitmap.compress ignores the
     * quality for PNG.
     */
    private Bitmap.CompressFormat _compressFormat = Bitmap.CompressFormat.PNG;
    private int _compressQuality = 70;
    /**
     * DiskLruCache discards an existing cache whose journal records a different app version, so
     * changing this wipes stored images.
     */
    private static final int APP_VERSION = 1;
    /**
     * Each entry holds one value, so every stream uses index 0.
     */
    private static final int VALUE_COUNT = 1;

    public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize, Bitmap.CompressFormat compressFormat,
                             int quality) throws IOException {
        // diskCacheSize is the byte limit beyond which least recently used entries are evicted.
        _diskCache = DiskLruCache.open(getDiskCacheDir(context, uniqueName), APP_VERSION, VALUE_COUNT, diskCacheSize);
        _compressFormat = compressFormat;
        _compressQuality = quality;
    }

    public DiskLruImageCache(Context context, String parentDirectory, String uniqueName, int diskCacheSize,
                             Bitmap.CompressFormat compressFormat, int quality) throws IOException {
        // Same as above but under an explicit parent path, e.g. "/data/x" and "thumbs" give
        // "/data/x/thumbs".
        _diskCache = DiskLruCache.open(new File(parentDirectory + File.separator + uniqueName), APP_VERSION,
                VALUE_COUNT, diskCacheSize);
        _compressFormat = compressFormat;
        _compressQuality = quality;
    }

    private File getDiskCacheDir(Context context, String uniqueName) {
        final String cachePath = CacheUtils.getExternalCacheDir(context).getPath();
        return new File(cachePath + File.separator + uniqueName);
    }

    private boolean writeBitmapToFile(Bitmap bitmap, DiskLruCache.Editor editor) throws IOException, FileNotFoundException {
        OutputStream out = null;
        try {
            // The buffer batches the many small writes compress makes; closing it in finally
            // flushes them into the editor's file before put commits or aborts.
            out = new BufferedOutputStream(editor.newOutputStream(0), 8192);
            // A false result here makes put abort the edit, so no partial entry becomes readable.
            return bitmap.compress(_compressFormat, _compressQuality, out);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    public void clearCache() {
        try {
            // Directory and size are read before delete because delete closes the cache; reopening
            // at the same place with the same limit leaves a usable empty cache instead of a
            // closed one.
            final File directory = _diskCache.getDirectory();
            final long maxSize = _diskCache.getMaxSize();
            _diskCache.delete();
            _diskCache = DiskLruCache.open(directory, APP_VERSION, VALUE_COUNT, maxSize);
        } catch (IOException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error", e);
        }
    }

    public void closeCache() {
        try {
            _diskCache.close();
        } catch (IOException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error", e);
        }
    }

    public boolean containsKey(String key) {
        boolean contained = false;
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = _diskCache.get(key);
            // A non-null snapshot means a readable entry exists; it holds open streams, so it is
            // closed even though only its presence matters.
            contained = snapshot != null;
        } catch (IOException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error", e);
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return contained;
    }

    public Bitmap getBitmap(String key) {
        Bitmap bitmap = null;
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = _diskCache.get(key);
            if (snapshot == null) {
                return null;
            }
            final InputStream in = snapshot.getInputStream(0);
            if (in != null) {
                final BufferedInputStream buffIn = new BufferedInputStream(in, 8192);
                // decodeStream returns null for data it cannot decode, and the caller gets that
                // null just as for a miss.
                bitmap = BitmapFactory.decodeStream(buffIn);
            }
        } catch (IOException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error", e);
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return bitmap;
    }

    public Bitmap getBitmap(String key, Bitmap out) {
        Bitmap bitmap = null;
        DiskLruCache.Snapshot snapshot = null;
        try {

            // Decoding into out reuses its memory. inBitmap requires inMutable, and an
            // inSampleSize of 1 keeps the image at full size, so the stored image must fit out.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inMutable = true;
            options.inBitmap = out;
            snapshot = _diskCache.get(key);

            if (snapshot != null) {
                final InputStream in = snapshot.getInputStream(0);
                if (in != null) {
                    final BufferedInputStream buffIn = new BufferedInputStream(in, 8192);
                    try {
                        bitmap = BitmapFactory.decodeStream(buffIn, null, options);
                    } catch (IllegalArgumentException e) {
                        Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error", e);
                    }
                }
            }
        } catch (IOException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error", e);
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return bitmap;
    }

    public void put(String key, Bitmap bitmap) {
        DiskLruCache.Editor editor = null;
        try {
            // edit returns null while another edit of the same key is open, and in that case this
            // write is skipped.
            editor = _diskCache.edit(key);
            if (editor == null) {
                return;
            }

            if (writeBitmapToFile(bitmap, editor)) {
                _diskCache.flush();
                editor.commit();
            } else {
                editor.abort();
            }
        }
        catch (IOException e) {
            // Aborting releases the key for later edits; a failure while aborting is ignored and
            // put returns normally.
            try {
                if (editor != null) {
                    editor.abort();
                }
            } catch (IOException ignored) {
            }
        }

    }

    public File getCacheFolder() {
        return _diskCache.getDirectory();
    }
}

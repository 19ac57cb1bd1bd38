/*
 * Writes one tile bitmap into the disk layer of a BitmapCache on a background Task, linked to the
 * tile load task that made it. doInBackground skips the write when the key is already on disk, the
 * bitmap is null or recycled, or the outer task was cancelled. Any exception is printed and
 * swallowed.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;

import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.os.Task;

class DiskCacheWriteTask extends Task<Bitmap, Object> {
    final String key;
    final BitmapCache cache;
    final PDFTileView.TileLoadTask outerTask;

    DiskCacheWriteTask(PDFTileView.TileLoadTask _outerTask, final Bitmap data, final BitmapCache _cache, final String _key) {
        super(data);
        outerTask = _outerTask;
        cache = _cache;
        key = _key;
    }

    @Override
    public void postExecute(Object result) {
    }

    @Override
    public Object doInBackground() {
        try {
            if (!cache.containsKeyDisk(key) && _data != null &&!_data.isRecycled() && !outerTask.isCancelled()) {
                // Locks the bitmap while it is written, so other code that synchronizes on the
                // same bitmap waits until the write is done.
                synchronized (_data) {
                    cache.putDisk(key, _data);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}

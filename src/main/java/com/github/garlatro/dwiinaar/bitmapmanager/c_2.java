package com.github.garlatro.dwiinaar.bitmapmanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import java.io.File;
import java.io.IOException;

/**
 * Bitmap requests (its callers name it by the shrunk name c_2): g makes the request for a picture
 * file, l sets its bitmap config, sample size, target size (0: as decoded) and the region of the
 * file to decode (null: all of it). a_2 decodes requests off the main thread.
 */
public final class c_2 {

    private c_2() {
    }

    public static i_2 g(File file) {
        return new i_2(file);
    }

    public static i_2 l(i_2 request, Bitmap.Config config, int sampleSize, int width, int height, Rect region) {
        request.config = config;
        request.sampleSize = Math.max(1, sampleSize);
        request.width = width;
        request.height = height;
        request.region = region;
        return request;
    }

    /** One request for a picture file. */
    public static class i_2 {
        final File file;
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        int sampleSize = 1;
        int width;
        int height;
        Rect region;

        i_2(File file) {
            this.file = file;
        }

        /** The decoded picture, or null when the file can't be read. */
        Bitmap decode() {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = config;
            options.inSampleSize = sampleSize;
            Bitmap bitmap;
            if (region != null) {
                try {
                    BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(file.getAbsolutePath(), false);
                    try {
                        bitmap = decoder.decodeRegion(region, options);
                    } finally {
                        decoder.recycle();
                    }
                } catch (IOException | IllegalArgumentException e) {
                    return null;
                }
            } else {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            }
            if (bitmap != null && width > 0 && height > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            return bitmap;
        }
    }
}

package com.github.garlatro.dwiinaar.bitmapmanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import java.io.File;
import java.io.IOException;

/**
 * Bitmap requests: forFile makes the request for a picture file, configure sets its bitmap config,
 * sample size, target size (0: as decoded) and the region of the file to decode (null: all of it).
 * AsyncPictureView decodes requests off the main thread.
 */
public final class BitmapRequests {

    private BitmapRequests() {
    }

    public static Request forFile(File file) {
        return new Request(file);
    }

    public static Request configure(Request request, Bitmap.Config config, int sampleSize, int width, int height, Rect region) {
        request.config = config;
        request.sampleSize = Math.max(1, sampleSize);
        request.width = width;
        request.height = height;
        request.region = region;
        return request;
    }

    /** One request for a picture file. */
    public static class Request {
        final File file;
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        int sampleSize = 1;
        int width;
        int height;
        Rect region;

        Request(File file) {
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

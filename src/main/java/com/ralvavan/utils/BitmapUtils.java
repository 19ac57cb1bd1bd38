package com.ralvavan.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

import app.player.BitmapShadower;

/**
 * Bitmap helpers: shadows drawn around a copy of the image, memory size and decode scale.
 */
public final class BitmapUtils
{
    private BitmapUtils()
    {
    }

    /**
     * A copy with a blurred shadow on its left and bottom edges (see BitmapShadower).
     */
    public static Bitmap addShadow(Bitmap source, int shadowSize, int shadowColor)
    {
        return BitmapShadower.addShadow(source, shadowSize, shadowColor);
    }

    /**
     * A copy enlarged by shadowSize to the right and bottom, where a blurred shadow shows.
     */
    public static Bitmap addRightBottomShadow(Bitmap source, int shadowSize, int shadowColor)
    {
        return castShadow(source, shadowSize, shadowSize, shadowColor);
    }

    /**
     * A copy enlarged by shadowSize to the right, where a blurred shadow shows.
     */
    public static Bitmap addRightCornerShadow(Bitmap source, int shadowSize, int shadowColor)
    {
        return castShadow(source, shadowSize, 0, shadowColor);
    }

    /**
     * A copy standing on a shelf: padding is added below the image, filled with a shadow that
     * fades downwards from the shadow colour.
     */
    public static Bitmap addShelfShadow(Bitmap source, int shadowPadding, int shadowColor)
    {
        if (source == null)
        {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height + shadowPadding, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new LinearGradient(0, height, 0, height + shadowPadding, shadowColor,
                shadowColor & 0x00FFFFFF, Shader.TileMode.CLAMP));
        canvas.drawRect(0, height, width, height + shadowPadding, paint);
        canvas.drawBitmap(source, 0, 0, null);
        return result;
    }

    /**
     * A copy with a V-shaped shadow below it, shadowSize deep at its tip and blurred by
     * shadowRadius.
     */
    public static Bitmap addVShadow(Bitmap source, int shadowRadius, int shadowSize, int shadowColor)
    {
        if (source == null)
        {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height + shadowSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(shadowColor);
        if (shadowRadius > 0)
        {
            paint.setMaskFilter(new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL));
        }
        Path path = new Path();
        path.moveTo(0, height);
        path.lineTo(width / 2f, height + shadowSize);
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
        canvas.drawBitmap(source, 0, 0, null);
        return result;
    }

    private static Bitmap castShadow(Bitmap source, int offsetX, int offsetY, int shadowColor)
    {
        if (source == null)
        {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = Bitmap.createBitmap(width + offsetX, height + offsetY, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(shadowColor);
        paint.setShadowLayer(Math.max(offsetX, offsetY) / 2f, offsetX / 2f, offsetY / 2f, shadowColor);
        canvas.drawRect(0, 0, width, height, paint);
        canvas.drawBitmap(source, 0, 0, null);
        return result;
    }

    /**
     * A copy enlarged by the given insets on each side, where a blurred shadow of the image's
     * frame shows all around it.
     */
    public static Bitmap addAllAroundShadow(Bitmap source, Rect insets, int shadowColor)
    {
        if (source == null)
        {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = Bitmap.createBitmap(width + insets.left + insets.right, height + insets.top + insets.bottom,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(shadowColor);
        int largest = Math.max(Math.max(insets.left, insets.right), Math.max(insets.top, insets.bottom));
        paint.setShadowLayer(largest / 2f, 0, 0, shadowColor);
        canvas.drawRect(insets.left, insets.top, insets.left + width, insets.top + height, paint);
        canvas.drawBitmap(source, insets.left, insets.top, null);
        return result;
    }

    /**
     * Bytes the bitmap holds in memory.
     */
    public static int getAllocationByteCount(Bitmap bitmap)
    {
        return bitmap.getAllocationByteCount();
    }

    /**
     * Decodes the image file at path, sampled down by powers of two until neither side is larger
     * than maxSize (no limit when maxSize is 0 or less). Null when the file cannot be decoded.
     */
    public static Bitmap getOptimizedBitmap(String path, int maxSize)
    {
        return getOptimizedBitmap(path, maxSize, new BitmapFactory.Options());
    }

    public static Bitmap getOptimizedBitmap(String path, int maxSize, BitmapFactory.Options options)
    {
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = getSampleSize(options, maxSize);
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * As {@link #getOptimizedBitmap(String, int)}, reading the image of path from the given stream
     * (a decrypting one, for instance). The stream is read to its end and left open.
     */
    public static Bitmap getOptimizedBitmap(String path, InputStream stream, int maxSize) throws IOException
    {
        return getOptimizedBitmap(path, stream, maxSize, new BitmapFactory.Options());
    }

    public static Bitmap getOptimizedBitmap(String path, InputStream stream, int maxSize, BitmapFactory.Options options) throws IOException
    {
        byte[] data = IOUtils.toByteArray(stream);
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = getSampleSize(options, maxSize);
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static int getSampleSize(BitmapFactory.Options options, int maxSize)
    {
        int sample = 1;
        while (maxSize > 0 && Math.max(options.outWidth, options.outHeight) / sample > maxSize)
        {
            sample *= 2;
        }
        return sample;
    }

    /**
     * The largest power-of-two sample size that still decodes the image (whose bounds are in
     * options) at least as large as the resolution asked for.
     */
    public static int getScale(BitmapFactory.Options options, Point resolution)
    {
        int scale = 1;
        if (resolution == null || resolution.x <= 0 || resolution.y <= 0)
        {
            return scale;
        }
        while (options.outWidth / (scale * 2) >= resolution.x && options.outHeight / (scale * 2) >= resolution.y)
        {
            scale *= 2;
        }
        return scale;
    }
}

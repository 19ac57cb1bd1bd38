package com.ralvavan.utils;

import android.content.Context;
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

import app.player.BitmapShadower;

import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers: shadows drawn around a copy of the image, a blur, memory size and decode scale.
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

    /**
     * A copy enlarged by the insets on each side, where a blurred shadow of the image shows.
     */
    public static Bitmap addAllAroundShadow(Bitmap source, Rect insets, int shadowColor)
    {
        if (source == null)
        {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = Bitmap.createBitmap(width + insets.left + insets.right, height + insets.top + insets.bottom, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(shadowColor);
        int radius = Math.max(Math.max(insets.left, insets.right), Math.max(insets.top, insets.bottom));
        if (radius > 0)
        {
            paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        }
        canvas.drawRect(insets.left, insets.top, insets.left + width, insets.top + height, paint);
        canvas.drawBitmap(source, insets.left, insets.top, null);
        return result;
    }

    /**
     * Decodes the image file, halved as many times as needed for neither side to pass maxSize
     * (0 or less: full size).
     */
    public static Bitmap getOptimizedBitmap(String path, int maxSize) throws IOException
    {
        return getOptimizedBitmap(path, maxSize, new BitmapFactory.Options());
    }

    public static Bitmap getOptimizedBitmap(String path, int maxSize, BitmapFactory.Options options) throws IOException
    {
        InputStream input = new FileInputStream(path);
        try
        {
            return getOptimizedBitmap(path, input, maxSize, options);
        } finally
        {
            input.close();
        }
    }

    public static Bitmap getOptimizedBitmap(String path, InputStream input, int maxSize) throws IOException
    {
        return getOptimizedBitmap(path, input, maxSize, new BitmapFactory.Options());
    }

    /**
     * Decodes the image read from the stream (the image of the given path), halved as many times
     * as needed for neither side to pass maxSize; the options' other settings are kept.
     *
     * @throws IOException when the stream can't be read or holds no image
     */
    public static Bitmap getOptimizedBitmap(String path, InputStream input, int maxSize, BitmapFactory.Options options) throws IOException
    {
        if (input == null)
        {
            throw new IOException("No stream for " + path);
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[16384];
        int read;
        while ((read = input.read(chunk)) != -1)
        {
            buffer.write(chunk, 0, read);
        }
        byte[] data = buffer.toByteArray();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inJustDecodeBounds = false;
        if (options.outWidth <= 0 || options.outHeight <= 0)
        {
            throw new IOException("Not an image: " + path);
        }
        int sampleSize = 1;
        if (maxSize > 0)
        {
            while (options.outWidth / sampleSize > maxSize || options.outHeight / sampleSize > maxSize)
            {
                sampleSize *= 2;
            }
        }
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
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
     * Blurs source into target (same size) with a box blur of the given radius, run once across
     * and once down. The context is not needed by this blur.
     */
    public static void fastblur(Context context, Bitmap source, Bitmap target, int radius)
    {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        if (radius > 0)
        {
            int[] tmp = new int[w * h];
            boxBlur(pixels, tmp, w, h, radius, 1, w);
            boxBlur(tmp, pixels, h, w, radius, w, 1);
        }
        target.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * One pass of a box blur: each of the lines (count lines of length values, step apart inside
     * a line, lineStep apart between lines) becomes the mean of the 2 * radius + 1 values around
     * each point, the edges repeated.
     */
    private static void boxBlur(int[] in, int[] out, int length, int count, int radius, int step, int lineStep)
    {
        int window = 2 * radius + 1;
        for (int line = 0; line < count; line++)
        {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++)
            {
                int c = in[base + Math.min(Math.max(i, 0), length - 1) * step];
                a += c >>> 24; r += (c >> 16) & 0xFF; g += (c >> 8) & 0xFF; b += c & 0xFF;
            }
            for (int i = 0; i < length; i++)
            {
                out[base + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int leaving = in[base + Math.max(i - radius, 0) * step];
                int entering = in[base + Math.min(i + radius + 1, length - 1) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                g += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                b += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }

    /**
     * Bytes the bitmap holds in memory.
     */
    public static int getAllocationByteCount(Bitmap bitmap)
    {
        return bitmap.getAllocationByteCount();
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

    /**
     * Decodes an image of the open document (decrypted when the document is encrypted, read from
     * the stream when it is streamed), or else the app's asset of that path.
     *
     * @return the bitmap, or null when neither holds a decodable image
     */
    public static Bitmap decodeDecryptBitmapFromFileOrAsset(Context context, String path)
    {
        InputStream input = InputStreamFactory.getInstance().createInputStream(new File(path));
        try
        {
            if (input == null)
            {
                input = context.getAssets().open(path);
            }
            return BitmapFactory.decodeStream(input);
        } catch (IOException e)
        {
            return null;
        } finally
        {
            if (input != null)
            {
                try
                {
                    input.close();
                } catch (IOException ignored)
                {
                }
            }
        }
    }
}

package com.ralvavan.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads files packed beside the classes (by class-path name) and raw resources.
 */
public final class ResourceUtils
{
    private static final String LOG_TAG = "ResourceUtils";

    private ResourceUtils()
    {
    }

    /**
     * Opens a file of the class path through the class loader of the given class; null when it
     * is not there.
     */
    public static InputStream getInputStream(Context context, Class<?> aClass, String path)
    {
        ClassLoader loader = aClass.getClassLoader();
        return loader != null ? loader.getResourceAsStream(path) : null;
    }

    /**
     * Decodes an image of the class path; null when it is missing or can't be decoded.
     */
    public static Bitmap getBitmap(Context context, Class<?> aClass, String path)
    {
        InputStream in = getInputStream(context, aClass, path);
        if (in == null)
        {
            Logger.getInstance().log(LoggerInterface.Priority.WARN, LOG_TAG, "Missing image: " + path);
            return null;
        }
        try
        {
            return BitmapFactory.decodeStream(in);
        }
        finally
        {
            closeQuietly(in);
        }
    }

    /**
     * The image of the class path as a drawable, drawn for the given density (0 keeps the density
     * of the display); null when the image is missing.
     */
    public static Drawable getDrawable(Context context, Class<?> aClass, String path, int density)
    {
        Bitmap bitmap = getBitmap(context, aClass, path);
        if (bitmap == null)
        {
            return null;
        }
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        if (density != 0)
        {
            drawable.setTargetDensity(density);
        }
        return drawable;
    }

    /**
     * Reads a raw resource as UTF-8 text.
     */
    public static String loadRawResourceString(Resources resources, int resourceId) throws IOException
    {
        InputStream in = resources.openRawResource(resourceId);
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        }
        finally
        {
            closeQuietly(in);
        }
    }

    private static void closeQuietly(InputStream in)
    {
        try
        {
            in.close();
        }
        catch (IOException e)
        {
            Logger.getInstance().log(LoggerInterface.Priority.WARN, LOG_TAG, "Error while closing", e);
        }
    }
}

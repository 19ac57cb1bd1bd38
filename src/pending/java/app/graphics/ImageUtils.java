package app.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import image.BitmapImage;

import image.ImageSource;

import util.Preconditions2;

import reference.Ref2;

public abstract class ImageUtils
{
    /**
     * The ref must be valid. Only BitmapImage sources are supported, and the bitmap is copied as a
     * mutable copy with the same config, so callers may draw on it without touching the source.
     */
    public static Bitmap toBitmap(Ref2<? extends ImageSource> ref)
    {
        Preconditions2.checkArgument( Ref2.isValid(ref) );
        ImageSource src = ref.get();
        if (src instanceof BitmapImage) {
            Bitmap bm = ( (BitmapImage)src ).getBitmap();
            return bm.copy( bm.getConfig(), true );
        } else {
            // Any other ImageSource subclass fails here instead of returning null.
            throw new UnsupportedOperationException("Unrecognized image class: " + src);
        }
    }

    /**
     * Wraps a fresh mutable copy, so the drawable never shares pixels with the cached source
     * bitmap.
     */
    public static BitmapDrawable toDrawable(Resources res, Ref2<ImageSource> ref)
    {
        return new BitmapDrawable( res, toBitmap(ref) );
    }
}

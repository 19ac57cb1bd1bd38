package app.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.facebook.common.internal.Preconditions;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;

public abstract class ImageUtils
{
    /**
     * The ref must be valid. Only CloseableBitmap sources are supported, and the bitmap is copied as a
     * mutable copy with the same config, so callers may draw on it without touching the source.
     */
    public static Bitmap toBitmap(CloseableReference<? extends CloseableImage> ref)
    {
        Preconditions.checkArgument( CloseableReference.isValid(ref) );
        CloseableImage src = ref.get();
        if (src instanceof CloseableBitmap) {
            Bitmap bm = ( (CloseableBitmap)src ).getUnderlyingBitmap();
            return bm.copy( bm.getConfig(), true );
        } else {
            // Any other CloseableImage subclass fails here instead of returning null.
            throw new UnsupportedOperationException("Unrecognized image class: " + src);
        }
    }

    /**
     * Wraps a fresh mutable copy, so the drawable never shares pixels with the cached source
     * bitmap.
     */
    public static BitmapDrawable toDrawable(Resources res, CloseableReference<CloseableImage> ref)
    {
        return new BitmapDrawable( res, toBitmap(ref) );
    }
}

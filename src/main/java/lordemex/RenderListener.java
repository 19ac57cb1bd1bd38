package lordemex;

import android.graphics.Bitmap;

/**
 * Listener interface for spread's rendering.
 */
public interface RenderListener {
    void isReady();

    void onBitmap(Bitmap bitmap);
}

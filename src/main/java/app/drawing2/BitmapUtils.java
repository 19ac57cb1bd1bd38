package app.drawing2;

import android.graphics.Bitmap;

public class BitmapUtils {

    /**
     * Returns the number of bytes used to store one pixel in the given configuration.
     */

    public static int getBytesPerPixel(Bitmap.Config config) {

        // Bytes per pixel for the four listed configs only; any other config throws
        // IllegalArgumentException, and a null config throws NullPointerException.
        switch (config) {
            case ALPHA_8:
                return 1;
            case ARGB_4444:
                return 2;
            case ARGB_8888:
                return 4;
            case RGB_565:
                return 2;
            default:
                throw new IllegalArgumentException("Illegal configuration");
        }
    }
}

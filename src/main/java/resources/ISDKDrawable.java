package resources;

import jp.co.valvilio.magazine.R;

/**
 * Drawables of the image comparator element (its arrows and its galleries' background).
 */
public final class ISDKDrawable {
    public static final int arrowLeft = R.drawable.comparator_arrow_left;
    public static final int arrowRight = R.drawable.comparator_arrow_right;
    public static final int galleryBackground = R.drawable.comparator_gallery_background;

    private ISDKDrawable() {
    }
}

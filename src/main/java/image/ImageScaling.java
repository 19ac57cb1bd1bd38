package image;

import com.facebook.drawee.drawable.ScalingUtils;

/**
 * How the store scales a placeholder inside an image view, by where it is shown.
 */
public final class ImageScaling {

    private ImageScaling() {
    }

    public enum ScaleMode {
        /** The large cover of a highlighted issue. */
        PLACEHOLDER(ScalingUtils.ScaleType.FIT_CENTER),
        /** The cover of an item cell. */
        ITEM_PLACEHOLDER(ScalingUtils.ScaleType.CENTER_INSIDE),
        /** The icon of a title cell. */
        TITLE_PLACEHOLDER(ScalingUtils.ScaleType.CENTER_INSIDE);

        private final ScalingUtils.ScaleType scaleType;

        ScaleMode(ScalingUtils.ScaleType scaleType) {
            this.scaleType = scaleType;
        }

        public ScalingUtils.ScaleType getScaleType() {
            return scaleType;
        }
    }
}

/*
 * Exposes the styleable attribute arrays of the store views and their attribute indexes, for use
 * with obtainStyledAttributes.
 */
package res;

import jp.co.valvilio.magazine.R;

/**
 * Styleable attribute sets of the store views (values/p42.xml).
 */
public final class StyleableResources {
    public static final int[] HighlightButtonView = R.styleable.HighlightButtonView;
    /**
     * Each _-suffixed field is an index into the array named before the underscore, valid only on
     * a TypedArray obtained with that array.
     */
    public static final int HighlightButtonView_iconColor = R.styleable.HighlightButtonView_iconColor;
    public static final int[] StoreModelFragment = R.styleable.StoreModelFragment;
    public static final int StoreModelFragment_stitchKey = R.styleable.StoreModelFragment_stitchKey;
    public static final int StoreModelFragment_changeTitle = R.styleable.StoreModelFragment_changeTitle;

    private StyleableResources() {
    }
}

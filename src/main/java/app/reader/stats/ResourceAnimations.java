package app.reader.stats;

/**
 * Fixed resource ids for animations.
 */
public final class ResourceAnimations {
    public static final int ANIM_1 = 2130837513;
    public static final int ANIM_2 = 2130837514;
    public static final int ANIM_3 = 2130837515;
    public static final int ANIM_4 = 2130837516;
    // Notes screen transitions (part 5, p40): the platform's slides
    public static final int anim_wrap_in = android.R.anim.slide_in_left;
    public static final int anim_wrap_out = android.R.anim.slide_out_right;
    public static final int anim_wrap_in_back = android.R.anim.slide_in_left;
    public static final int anim_wrap_out_back = android.R.anim.slide_out_right;
}

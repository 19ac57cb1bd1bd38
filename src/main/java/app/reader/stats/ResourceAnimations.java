package app.reader.stats;

/**
 * Fixed resource ids for animations.
 */
public final class ResourceAnimations {
    public static final int ANIM_1 = 2130837513;
    public static final int ANIM_2 = 2130837514;
    public static final int ANIM_3 = 2130837515;
    public static final int ANIM_4 = 2130837516;
    // Notes screen transitions: a framework fragment transaction takes animator
    // resources, so these are the platform's animator fades
    public static final int anim_wrap_in = android.R.animator.fade_in;
    public static final int anim_wrap_out = android.R.animator.fade_out;
    public static final int anim_wrap_in_back = android.R.animator.fade_in;
    public static final int anim_wrap_out_back = android.R.animator.fade_out;
}

package app.reader.stats;

/**
 * Fixed resource ids for animations.
 */
public final class ResourceAnimations {
    public static final int ANIM_1 = 2130837513;
    public static final int ANIM_2 = 2130837514;
    public static final int ANIM_3 = 2130837515;
    public static final int ANIM_4 = 2130837516;
}

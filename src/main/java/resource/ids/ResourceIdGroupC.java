package resource.ids;

/**
 * Plain int constants that are copied into the code using them, so changing a value requires
 * rebuilding those users.
 */
public final class ResourceIdGroupC {
    public static final int idFirst  = 2131231616;
    public static final int idSecond = 2131231617;
    public static final int idThird  = 2131231618;
}

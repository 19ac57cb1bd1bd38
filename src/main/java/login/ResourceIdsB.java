package login;

public final class ResourceIdsB {

    public static final int iconPrimary;
    public static final int iconSecondary;
    public static final int iconTertiary;

    static {
        // The three icon constants are assigned in a static block, not inline.
        iconPrimary = 2131231646;
        iconSecondary = 2131231647;
        iconTertiary = 2131231648;
    }
}

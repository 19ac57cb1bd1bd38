/*
 * Holds three int resource id constants as compile-time values for other classes.
 */
package resource.ids;

public final class ResourceIdGroupA {
    public static final int idFirst  = 2131100687;
    public static final int idSecond = 2131100688;
    public static final int idThird  = 2131100694;
}

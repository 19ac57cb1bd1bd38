/*
 * Holds four int constants for title, subtitle, button and error, assigned once in a static
 * initializer.
 */
package login;

public final class ResourceIdsA {

    public static final int titleId;
    public static final int subtitleId;
    public static final int buttonId;
    public static final int errorId;

    static {
        titleId = 2131100746;
        subtitleId = 2131100748;
        buttonId = 2131100752;
        errorId = 2131100753;
    }
}

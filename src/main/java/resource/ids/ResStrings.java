package resource.ids;

import jp.co.valvilio.magazine.R;

/**
 * Ids of the string resources that the kiosk store screens name (values/p19.xml).
 */
public final class ResStrings {
    public static final int no_connection = R.string.no_connection;
    public static final int no_content = R.string.no_content;
    public static final int server_error = R.string.server_error;

    private ResStrings() {
    }
}

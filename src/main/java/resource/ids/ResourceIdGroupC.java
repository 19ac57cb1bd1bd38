/*
 * Holds three literal int ids next to three drawable ids copied from the app's generated R class.
 */
package resource.ids;

import jp.co.valvilio.magazine.R;

public final class ResourceIdGroupC {
    public static final int idFirst  = 2131231616;
    public static final int idSecond = 2131231617;
    public static final int idThird  = 2131231618;
    /**
     * Taken from R rather than written as literals, so these follow the resources.
     */
    public static final int ic_android_connection = R.drawable.ic_android_connection;
    public static final int ic_file_error = R.drawable.ic_file_error;
    public static final int ic_server_error = R.drawable.ic_server_error;
}

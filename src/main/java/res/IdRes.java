package res;

import jp.co.valvilio.magazine.R;

/**
 * View ids under the names the kiosk screens use.
 */
public final class IdRes {
    public static final int label = R.id.label;

    private IdRes() {
    }
}

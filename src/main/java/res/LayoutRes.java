package res;

import jp.co.valvilio.magazine.R;

/**
 * Layout resource ids of the shared utilities.
 */
public final class LayoutRes {
    public static final int mediaController = R.layout.media_controller;

    private LayoutRes() {
    }
}

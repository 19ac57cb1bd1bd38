package res;

import jp.co.valvilio.magazine.R;

/**
 * Layout resource ids of the shared utilities.
 */
public final class LayoutRes {
    public static final int mediaController = R.layout.media_controller;
    public static final int unzipLayout = R.layout.unzip_layout;

    private LayoutRes() {
    }
}

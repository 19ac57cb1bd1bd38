package resource.ids;

import jp.co.valvilio.magazine.R;

/**
 * Layout resource ids named by app.graphics.LoadingOverlay.
 */
public final class LayoutRes {
    public static final int loadingOverlay = R.layout.loading_overlay;
}

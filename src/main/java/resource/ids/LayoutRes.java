package resource.ids;

import jp.co.valvilio.magazine.R;

/**
 * Layout resource ids named by app.graphics.LoadingOverlay and app.widget3.LanguageAdapter.
 */
public final class LayoutRes {
    public static final int loadingOverlay = R.layout.loading_overlay;
    public static final int languageRow = R.layout.language_row;
    public static final int coverWidget = R.layout.cover_widget;
}

/*
 * Exposes R.id ids so that views can be found with findViewById under these names.
 */
package resource.ids;

import jp.co.valvilio.magazine.R;

/**
 * View ids of the loading overlay layout and of LanguageAdapter's row.
 */
public final class ResIds {
    public static final int loadingOverlay = R.id.loading_overlay;
    public static final int loadingProgress = R.id.loading_progress;
    public static final int loadingMessage = R.id.loading_message;
    public static final int languageLabel = R.id.language_label;
    /**
     * iconViewId and messageViewId copy their R.id names as they are, while the other fields are
     * camel-case forms of snake_case ids.
     */
    public static final int iconViewId = R.id.iconViewId;
    public static final int messageViewId = R.id.messageViewId;
    public static final int coverImage = R.id.cover_image;
}

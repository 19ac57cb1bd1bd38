/*
 * Copies the media controller's view ids out of R.id under shorter names, each an mc_-prefixed id
 * with the prefix dropped (pause is R.id.mc_pause); callers look the views up with findViewById.
 */
package res;

import jp.co.valvilio.magazine.R;

/**
 * View ids of the media controller layout.
 */
public final class MediaControllerIds {
    public static final int progressBarLayout = R.id.mc_progress_bar_layout;
    public static final int caption = R.id.mc_caption;
    public static final int timeControl = R.id.mc_time_control;
    public static final int pause = R.id.mc_pause;
    public static final int currentTime = R.id.mc_current_time;
    public static final int slash = R.id.mc_slash;
    public static final int endTime = R.id.mc_end_time;
    public static final int progress = R.id.mc_progress;
    public static final int fullScreen = R.id.mc_full_screen;

    private MediaControllerIds() {
    }
}

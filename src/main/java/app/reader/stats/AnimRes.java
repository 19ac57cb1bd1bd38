package app.reader.stats;

/**
 * Animations of the reader, by the names that the reader code uses. The app ships no animation
 * files of its own: each name stands for the platform's fade or slide that does its work.
 */
public final class AnimRes {
    // reflow layout
    public static final int fadeIn = android.R.anim.fade_in;
    public static final int fadeOut = android.R.anim.fade_out;
    // reflow text banner
    public static final int switcherIn = android.R.anim.slide_in_left;
    public static final int switcherOut = android.R.anim.slide_out_right;
    // glass pane bars and panels
    public static final int hide_bar = android.R.anim.fade_out;
    public static final int progressShow = android.R.anim.fade_in;
    public static final int progressHide = android.R.anim.fade_out;
    // reader screens
    public static final int popup_enter = android.R.anim.fade_in;
    public static final int popup_exit = android.R.anim.fade_out;
    public static final int closeEnterAnim = android.R.anim.fade_in;
    public static final int closeExitAnim = android.R.anim.fade_out;

    private AnimRes() {
    }
}

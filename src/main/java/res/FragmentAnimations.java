package res;

/**
 * Animations of the store's detail fragments, by the names its code uses: the platform's fades.
 */
public final class FragmentAnimations {
    public static final int enter = android.R.anim.fade_in;
    public static final int exit = android.R.anim.fade_out;

    private FragmentAnimations() {
    }
}

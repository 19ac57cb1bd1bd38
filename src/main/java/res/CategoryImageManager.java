package res;

/**
 * Transitions of the store's detail screen, by the names its code uses. The app ships no
 * transition files of its own: each name stands for the platform transition that does its work.
 */
public final class CategoryImageManager {
    // shared element entering a detail screen
    public static final int detailEnter = android.R.transition.move;
    // category image entering a category detail screen
    public static final int categoryEnter = android.R.transition.move;

    private CategoryImageManager() {
    }
}

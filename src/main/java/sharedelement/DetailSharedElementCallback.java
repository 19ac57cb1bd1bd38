package sharedelement;

import android.app.SharedElementCallback;

/**
 * Shared-element callback of the detail screen when it opens a category (the platform's default
 * mapping of shared views).
 */
public class DetailSharedElementCallback extends SharedElementCallback {
}

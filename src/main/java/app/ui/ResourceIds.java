/*
 * Exposes one generated view resource id as a constant for reuse.
 */
package app.ui;

import app.R;

public final class ResourceIds {
   public static final int viewId = R.id.cameraListener;
}

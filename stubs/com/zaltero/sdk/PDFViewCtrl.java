// Stand-in for the newer PDF SDK's viewer control (com.zaltero.sdk is neither in the project nor
// served; see common/Library). The viewer is not rebuilt: RightsManager asks it only for the
// activity it is shown in, to host the rights service's screens.
package com.zaltero.sdk;

import android.app.Activity;

public class PDFViewCtrl {

    private final Activity attachedActivity;

    public PDFViewCtrl(Activity attachedActivity) {
        this.attachedActivity = attachedActivity;
    }

    public Activity getAttachedActivity() {
        return attachedActivity;
    }
}

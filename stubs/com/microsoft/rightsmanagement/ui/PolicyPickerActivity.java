// Stand-in for the Microsoft Rights Management (RMS) SDK, which is not served. Rights protection
// is not rebuilt and no rights server is reached: every request for a user policy or a protected
// stream is refused through its callback's onFailure, so no protected content is ever opened or
// made (com.zaltero.sdk.rights.RightsManager reports the failure).
package com.microsoft.rightsmanagement.ui;

import android.content.Intent;

/** The policy picker screen is not rebuilt; no result ever comes back to it. */
public final class PolicyPickerActivity {

    private PolicyPickerActivity() {
    }

    public static void onActivityResult(int resultCode, Intent data) {
    }
}

// Stand-in for the Microsoft Rights Management (RMS) SDK, which is not served. Rights protection
// is not rebuilt and no rights server is reached: every request for a user policy or a protected
// stream is refused through its callback's onFailure, so no protected content is ever opened or
// made (com.zaltero.sdk.rights.RightsManager reports the failure).
package com.microsoft.rightsmanagement.ui;

import android.app.Activity;
import android.content.Intent;

/** The screen asking for the user's e-mail is not rebuilt: asking is cancelled. */
public final class EmailActivity {

    private EmailActivity() {
    }

    public static void show(int requestCode, Activity activity, CompletionCallback<String> callback, String email) {
        callback.onCancel();
    }

    public static void onActivityResult(int resultCode, Intent data) {
    }
}

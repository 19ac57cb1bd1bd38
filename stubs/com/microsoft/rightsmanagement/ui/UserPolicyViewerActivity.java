// Stand-in for the Microsoft Rights Management (RMS) SDK, which is not served. Rights protection
// is not rebuilt and no rights server is reached: every request for a user policy or a protected
// stream is refused through its callback's onFailure, so no protected content is ever opened or
// made (com.zaltero.sdk.rights.RightsManager reports the failure).
package com.microsoft.rightsmanagement.ui;

import android.app.Activity;
import android.content.Intent;

import com.microsoft.rightsmanagement.UserPolicy;

import java.util.Collection;

/** The screen that shows a policy's rights is not rebuilt: showing is cancelled. */
public final class UserPolicyViewerActivity {

    private UserPolicyViewerActivity() {
    }

    public static void show(int requestCode, Activity activity, UserPolicy policy, Collection<String> rights,
            int options, CompletionCallback<Integer> callback) {
        callback.onCancel();
    }

    public static void onActivityResult(int resultCode, Intent data) {
    }
}

// Stand-in for the Microsoft Rights Management (RMS) SDK, which is not served. Rights protection
// is not rebuilt and no rights server is reached: every request for a user policy or a protected
// stream is refused through its callback's onFailure, so no protected content is ever opened or
// made (com.zaltero.sdk.rights.RightsManager reports the failure).
package com.microsoft.rightsmanagement.ui;

import android.app.Activity;
import android.content.Intent;

import com.microsoft.rightsmanagement.Consent;

import java.util.Collection;

/** The consent screen is not rebuilt: asking for consent is cancelled. */
public final class ConsentActivity {

    private ConsentActivity() {
    }

    public static void show(int requestCode, Activity activity, Collection<Consent> consents,
            CompletionCallback<Collection<Consent>> callback) {
        callback.onCancel();
    }

    public static void onActivityResult(int resultCode, Intent data) {
    }
}

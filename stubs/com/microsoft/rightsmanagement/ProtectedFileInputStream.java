// Stand-in for the Microsoft Rights Management (RMS) SDK, which is not served. Rights protection
// is not rebuilt and no rights server is reached: every request for a user policy or a protected
// stream is refused through its callback's onFailure, so no protected content is ever opened or
// made (com.zaltero.sdk.rights.RightsManager reports the failure).
package com.microsoft.rightsmanagement;

import com.zaltero.sdk.rights.RightsStorage;

import java.io.InputStream;

/** Decrypted view of a protected file; the stand-in never opens one. */
public abstract class ProtectedFileInputStream extends InputStream {

    public abstract UserPolicy getUserPolicy();

    public static IAsyncControl create(InputStream input, String userEmail, RightsStorage storage,
            ConsentCallback consentCallback, int options, CreationCallback<ProtectedFileInputStream> callback) {
        return Refusal.refuse(callback);
    }
}

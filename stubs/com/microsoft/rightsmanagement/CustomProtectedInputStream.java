// Stand-in for the Microsoft Rights Management (RMS) SDK, which is not served. Rights protection
// is not rebuilt and no rights server is reached: every request for a user policy or a protected
// stream is refused through its callback's onFailure, so no protected content is ever opened or
// made (com.zaltero.sdk.rights.RightsManager reports the failure).
package com.microsoft.rightsmanagement;

import java.io.InputStream;

/** Decrypted view of protected bytes; the stand-in never opens one. */
public abstract class CustomProtectedInputStream extends InputStream {

    public static IAsyncControl create(UserPolicy policy, InputStream encrypted, long length,
            CreationCallback<CustomProtectedInputStream> callback) {
        return Refusal.refuse(callback);
    }
}

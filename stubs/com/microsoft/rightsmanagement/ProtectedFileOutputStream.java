// Stand-in for the Microsoft Rights Management (RMS) SDK, which is not served. Rights protection
// is not rebuilt and no rights server is reached: every request for a user policy or a protected
// stream is refused through its callback's onFailure, so no protected content is ever opened or
// made (com.zaltero.sdk.rights.RightsManager reports the failure).
package com.microsoft.rightsmanagement;

import java.io.OutputStream;

/** Writer of a protected file under a policy; the stand-in never makes one. */
public abstract class ProtectedFileOutputStream extends OutputStream {

    public static IAsyncControl create(OutputStream output, UserPolicy policy, String originalExtension,
            CreationCallback<ProtectedFileOutputStream> callback) {
        return Refusal.refuse(callback);
    }
}

// Stand-in for the Microsoft Rights Management (RMS) SDK, which is not served. Rights protection
// is not rebuilt and no rights server is reached: every request for a user policy or a protected
// stream is refused through its callback's onFailure, so no protected content is ever opened or
// made (com.zaltero.sdk.rights.RightsManager reports the failure).
package com.microsoft.rightsmanagement;

import com.zaltero.sdk.rights.RightsStorage;

/** The rights that a protected content grants its user; the stand-in never issues one. */
public abstract class UserPolicy {

    public abstract String getIssuedTo();

    public abstract boolean isIssuedToOwner();

    public static IAsyncControl acquire(byte[] serializedPolicy, String userEmail, RightsStorage storage,
            ConsentCallback consentCallback, int options, CreationCallback<UserPolicy> callback) {
        return Refusal.refuse(callback);
    }
}

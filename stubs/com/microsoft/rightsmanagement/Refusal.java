// Stand-in for the Microsoft Rights Management (RMS) SDK, which is not served. Rights protection
// is not rebuilt and no rights server is reached: every request for a user policy or a protected
// stream is refused through its callback's onFailure, so no protected content is ever opened or
// made (com.zaltero.sdk.rights.RightsManager reports the failure).
package com.microsoft.rightsmanagement;

import com.microsoft.rightsmanagement.exceptions.ProtectionException;

/** The answer of the stand-in to every request: refused, with nothing left pending. */
final class Refusal implements IAsyncControl {

    static <T> IAsyncControl refuse(CreationCallback<T> callback) {
        callback.onFailure(new ProtectionException("No rights management service is available."));
        return new Refusal();
    }

    @Override
    public void cancel() {
    }
}

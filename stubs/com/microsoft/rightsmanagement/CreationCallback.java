// Stand-in for the Microsoft Rights Management (RMS) SDK, which is not served. Rights protection
// is not rebuilt and no rights server is reached: every request for a user policy or a protected
// stream is refused through its callback's onFailure, so no protected content is ever opened or
// made (com.zaltero.sdk.rights.RightsManager reports the failure).
package com.microsoft.rightsmanagement;

import android.content.Context;

import com.microsoft.rightsmanagement.exceptions.ProtectionException;

/** Told the outcome of a request for a policy or a protected stream. */
public interface CreationCallback<T> {
    void onSuccess(T result);

    void onFailure(ProtectionException ex);

    void onCancel();

    Context getContext();
}

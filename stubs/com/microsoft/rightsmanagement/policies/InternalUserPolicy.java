// Stand-in for the Microsoft Rights Management (RMS) SDK, which is not served. Rights protection
// is not rebuilt and no rights server is reached: every request for a user policy or a protected
// stream is refused through its callback's onFailure, so no protected content is ever opened or
// made (com.zaltero.sdk.rights.RightsManager reports the failure).
package com.microsoft.rightsmanagement.policies;

import com.microsoft.rightsmanagement.UserPolicy;

import java.util.Collection;

/** A policy with the named rights (OWNER, VIEW, EDIT, ...) it grants its user. */
public abstract class InternalUserPolicy extends UserPolicy {

    public abstract Collection<String> getUserRights();
}

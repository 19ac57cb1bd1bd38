// Stand-in for a class of the newer PDF SDK's rights package (com.zaltero.sdk is neither in the
// project nor served; see common/Library), used by RightsManager, whose rights service is itself a
// stand-in that refuses every request (stubs/com/microsoft/rightsmanagement).
package com.zaltero.sdk.rights;

/** Told whether a rights operation succeeded, with up to three results. */
public interface ResultCallback2<A, B, C> {
    void onResult(boolean success, A first, B second, C third);
}

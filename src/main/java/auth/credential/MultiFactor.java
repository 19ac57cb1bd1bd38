/*
 * Abstract parcelable multi-factor type whose one job is to hand out a MultiFactorAssertion.
 */
package auth.credential;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public abstract class MultiFactor extends AbstractSafeParcelable {
    public abstract MultiFactorAssertion getAssertion();
}

/*
 * Empty abstract parcelable base that multi-factor assertion types extend.
 */
package auth.credential;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public abstract class MultiFactorAssertion extends AbstractSafeParcelable {
}

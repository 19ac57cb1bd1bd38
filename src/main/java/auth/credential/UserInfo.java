/*
 * Marker interface that makes user info a SafeParcelable without adding any members.
 */
package auth.credential;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

public interface UserInfo extends SafeParcelable {}

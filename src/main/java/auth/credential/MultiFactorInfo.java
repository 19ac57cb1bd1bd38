/*
 * Abstract parcelable record of one enrolled factor: its display name, enrollment timestamp and
 * factor id, plus a way to render itself as a JSON object.
 */
package auth.credential;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import org.json.JSONObject;

public abstract class MultiFactorInfo extends AbstractSafeParcelable {
    public abstract String getDisplayName();

    public abstract long getEnrollmentTimestamp();

    public abstract String getFactorId();

    public abstract JSONObject toJson();
}

/*
 * Parcelable marker token with no fields. All instances carry the same content, and its parcel
 * form is an empty object.
 */
package auth.credential;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

@SafeParcelable.Class(creator = "DefaultForceResendingTokenCreator")
public class ForceResendingToken extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ForceResendingToken> CREATOR = new DefaultForceResendingTokenCreator();

    /**
     * The constructor is package-private, so code outside the package obtains instances through
     * createDefault.
     */
    @SafeParcelable.Constructor
    ForceResendingToken() {
    }

    public static ForceResendingToken createDefault() {
        return new ForceResendingToken();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The header is opened and closed with nothing between, so the parcel holds only an empty
        // object frame.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}

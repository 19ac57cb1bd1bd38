/*
 * Parcelable request describing a profile change: a new display name, a new photo URL, and flags
 * to remove each. The constructor derives a Uri from the URL string. Only the string and the flags
 * are written to the parcel, under ids 2 to 5, with id 1 reserved and unused.
 */
package auth.credential;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

@SafeParcelable.Class(creator = "UserProfileChangeRequestCreator")
@SafeParcelable.Reserved({1})
public class UserProfileChangeRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<UserProfileChangeRequest> CREATOR = new UserProfileChangeRequestCreator();
    @SafeParcelable.Field(getter = "getDisplayName", id = 2)
    private String displayName;
    @SafeParcelable.Field(getter = "getPhotoUrl", id = 3)
    private String photoUrl;
    // Derived from photoUrl in the constructor and not written to the parcel, so a reader gets it
    // back only by re-running that derivation.
    private Uri photoUri;
    @SafeParcelable.Field(getter = "shouldRemoveDisplayName", id = 4)
    private boolean removeDisplayName;
    @SafeParcelable.Field(getter = "shouldRemovePhotoUri", id = 5)
    private boolean removePhotoUri;

    @SafeParcelable.Constructor
    UserProfileChangeRequest(@SafeParcelable.Param(id = 2) String displayName, @SafeParcelable.Param(id = 3) String photoUrl, @SafeParcelable.Param(id = 4) boolean removeDisplayName, @SafeParcelable.Param(id = 5) boolean removePhotoUri) {
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.removeDisplayName = removeDisplayName;
        this.removePhotoUri = removePhotoUri;
        // A null or empty URL gives a null photoUri. Any other string goes through Uri.parse, so
        // "a b" still yields a Uri, with no validation.
        this.photoUri = TextUtils.isEmpty(this.photoUrl) ? null : Uri.parse(this.photoUrl);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // Strings are written with false, so a null display name or photo URL is left out of the
        // parcel.
        SafeParcelWriter.writeString(parcel, 2, this.getDisplayName(), false);
        SafeParcelWriter.writeString(parcel, 3, this.photoUrl, false);
        // Both removal flags are written unconditionally, so ids 4 and 5 are present in every
        // parcel.
        SafeParcelWriter.writeBoolean(parcel, 4, this.removeDisplayName);
        SafeParcelWriter.writeBoolean(parcel, 5, this.removePhotoUri);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    public String getDisplayName() {
        return displayName;
    }
}

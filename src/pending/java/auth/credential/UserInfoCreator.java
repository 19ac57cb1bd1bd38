/*
 * Rebuilds a UserInfoImpl from a SafeParcel-encoded Parcel. It reads uid, display name, a long
 * enrollment timestamp and a phone number by field id, then passes them to the constructor.
 * newArray supplies typed arrays for the Parcelable machinery.
 */
package auth.credential;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class UserInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        String uid = null;
        // Returns the position where this object's fields end, which bounds the loop.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Stays 0 when field 3 is absent, so a missing timestamp reads back as zero rather than
        // failing.
        long enrollmentTimestamp = 0L;
        String displayName = null;
        String phoneNumber = null;

        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Fields are matched by id, so their order in the parcel does not matter. An absent
            // string field stays null.
            switch (SafeParcelReader.getFieldId(header)) {
                default:
                    // Ids other than 1 to 4 are skipped using their header's size, which keeps the
                    // reader aligned.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
                case 1:
                    uid = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    displayName = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    enrollmentTimestamp = SafeParcelReader.readLong(parcel, header);
                    break;
                case 4:
                    phoneNumber = SafeParcelReader.createString(parcel, header);
            }
        }

        // Throws unless reading stopped exactly at the end position.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new UserInfoImpl(uid, displayName, enrollmentTimestamp, phoneNumber);
    }

    @Override
    public final Object[] newArray(int size) {
        return new UserInfoImpl[size];
    }
}

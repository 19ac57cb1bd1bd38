/*
 * Rebuilds an EmailAuthCredential from a SafeParcel-encoded Parcel. It reads a header-bounded run
 * of tagged fields into locals and passes them to the credential's constructor. newArray supplies
 * typed arrays for the Parcelable machinery.
 */
package auth.credential;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class EmailAuthCredentialCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        String email = null;
        // validateObjectHeader consumes the object header and returns the parcel position where
        // this object's fields end, which bounds the loop below.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String password = null;
        String signInLink = null;
        String tenantId = null;
        boolean forLinking = false;

        // Fields are matched by id, not position, so they may arrive in any order. Any id that is
        // not present leaves its local at the default, null or false.
        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                default:
                    // Ids other than 1 to 5 are stepped over using the size in their header, so
                    // reading stays aligned for the fields after them.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
                case 1:
                    email = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    password = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    signInLink = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    tenantId = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    forLinking = SafeParcelReader.readBoolean(parcel, header);
            }
        }

        // Throws if reading did not stop exactly at the end position, which rejects a malformed or
        // overlong object before a credential is built.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new EmailAuthCredential(email, password, signInLink, tenantId, forLinking);
    }

    @Override
    public final Object[] newArray(int size) {
        return new EmailAuthCredential[size];
    }
}

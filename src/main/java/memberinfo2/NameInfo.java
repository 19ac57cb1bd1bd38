/*
 * Holds a first and last name pair that can be built from account fields, passed between Android
 * components as a Parcelable, and turned into a display string. Both names are final, so a
 * NameInfo never changes after construction. getDisplayName falls back to a caller-supplied name
 * when the first name is empty.
 */
package memberinfo2;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import jp.co.valvilio.sdtd.user.account.AccountInfo;
import login.StringIds;

public class NameInfo implements Parcelable {

    public static final Creator<NameInfo> CREATOR = new Creator<NameInfo>() {
        @Override
        public NameInfo createFromParcel(Parcel source) {
            return new NameInfo(source);
        }

        @Override
        public NameInfo[] newArray(int size) {
            return new NameInfo[size];
        }
    };

    /**
     * A null account gives a NameInfo with both names null, which getDisplayName then maps to the
     * alternative name.
     */
    public static NameInfo fromAccount(AccountInfo account) {
        String firstName = account == null ? null : account.getInfoField("_firstName", null);
        String lastName = account == null ? null : account.getInfoField("_lastName", null);
        return new NameInfo(firstName, lastName);
    }

    private final String firstName;
    private final String lastName;

    public NameInfo(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }
    public String getDisplayName(Context context, String alternativeName) {
        // Example: first "Ana" with an empty last name gives "Ana"; an empty first name gives
        // alternativeName even when a last name is set.
        if (TextUtils.isEmpty(firstName)) {
            return alternativeName;
        } else if (TextUtils.isEmpty(lastName)) {
            return firstName;
        } else {
            return context.getResources().getString(StringIds.FULL_NAME, firstName, lastName).trim();
        }
    }

    /* Parcelable stuff */
    private NameInfo(Parcel source) {
        // The read order must match writeToParcel: first name, then last name.
        firstName = source.readString();
        lastName = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
    }
    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}

/*
 * Immutable pair of a required list of LimitedTimePointExpiration entries, read from JSON key
 * "within_a_month", and an int total, read from "for_over_a_month". Gson binds it by those keys,
 * and Android can move it between components as a Parcelable. The constructor rejects a null list.
 * Parceling writes the list and then the total, and reads them back in the same order through that
 * constructor.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;
import java.util.List;

final class AutoParcelGson_LimitedTimePointDetails extends LimitedTimePointDetails {

    /**
     * Android finds this field by name. createFromParcel delegates to the Parcel constructor, and
     * newArray only sizes a typed array.
     */
    public static final Parcelable.Creator<AutoParcelGson_LimitedTimePointDetails> CREATOR
            = new Parcelable.Creator<AutoParcelGson_LimitedTimePointDetails>() {
        @Override
        public AutoParcelGson_LimitedTimePointDetails createFromParcel(Parcel in) {
            return new AutoParcelGson_LimitedTimePointDetails(in);
        }

        @Override
        public AutoParcelGson_LimitedTimePointDetails[] newArray(int size) {
            return new AutoParcelGson_LimitedTimePointDetails[size];
        }
    };

    private static final ClassLoader CL = AutoParcelGson_LimitedTimePointDetails.class.getClassLoader();

    @SerializedName("within_a_month")
    private final List<LimitedTimePointExpiration> expirations;
    @SerializedName("for_over_a_month")
    private final int totalPoints;

    /**
     * Only the list is checked for null, and the exception message uses the name
     * pointsExpireWithinAMonth. The int total needs no check, and an empty list is accepted.
     */
    private AutoParcelGson_LimitedTimePointDetails(
            List<LimitedTimePointExpiration> expirations,
            int totalPoints) {
        if (expirations == null) {
            throw new NullPointerException("Null pointsExpireWithinAMonth");
        }
        this.expirations = expirations;
        this.totalPoints = totalPoints;
    }

    @Override
    public List<LimitedTimePointExpiration> getExpirations() {
        return expirations;
    }

    @Override
    public int getTotalPoints() {
        return totalPoints;
    }

    @Override
    public String toString() {
        return "LimitedTimePointDetails{"
                + "pointsExpireWithinAMonth=" + expirations
                + ", "
                + "pointsValidForOverAMonth=" + totalPoints
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof LimitedTimePointDetails) {
            LimitedTimePointDetails that = (LimitedTimePointDetails) o;
            // Compares the lists with List.equals, which checks elements in order, and compares
            // the totals as primitives.
            return (this.expirations.equals(that.getExpirations()))
                    && (this.totalPoints == that.getTotalPoints());
        }
        return false;
    }

    /**
     * Uses the same fold as the other models. An empty list hashes to 1 under the List contract,
     * so with totalPoints 5: 1000003 ^ 1 = 1000002, then 1000002 * 1000003 wraps to -722379962,
     * then ^ 5 gives -722379965.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.expirations.hashCode();
        h *= 1000003;
        h ^= this.totalPoints;
        return h;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list is written as a list value and comes back from readValue as a new list, so the
        // unparceled object does not share the original list instance.
        dest.writeValue(this.expirations);
        dest.writeValue(this.totalPoints);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    static final class Builder extends LimitedTimePointDetails.Builder {
        private final BitSet mbit = new BitSet();

    }

    /**
     * Reads the list and the total in write order. The list cast is unchecked, and the Integer is
     * auto-unboxed into the int parameter.
     */
    private AutoParcelGson_LimitedTimePointDetails(Parcel in) {
        this(
                (List<LimitedTimePointExpiration>) in.readValue(CL),
                (Integer) in.readValue(CL)
        );
    }

}

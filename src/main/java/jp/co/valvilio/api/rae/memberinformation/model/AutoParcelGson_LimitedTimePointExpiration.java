/*
 * Holds one dated batch of limited-time points, with the date and amount read from the JSON keys
 * term_end and points, and carries it across Android Parcels. writeToParcel writes the date and
 * then the points with writeValue. The private Parcel constructor, reached through CREATOR, reads
 * them back in that same order using the class loader CL. equals and hashCode both accept a null
 * date, so two instances with no date and equal points are equal and hash alike.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

import org.threeten.bp.LocalDate;

final class AutoParcelGson_LimitedTimePointExpiration extends LimitedTimePointExpiration {
    @SerializedName("term_end")
    private LocalDate expirationDate;
    @SerializedName("points")
    private int points;

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof LimitedTimePointExpiration) {
            LimitedTimePointExpiration other = (LimitedTimePointExpiration) obj;
            // Compares through the other object's getters, so any LimitedTimePointExpiration with
            // the same date and points is equal, not only this class.
            return ((expirationDate == null) ? (other.getExpirationDate() == null) : expirationDate.equals(other.getExpirationDate()))
                    && (points == other.getPoints());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Example with a null date and points 7: h becomes 1000003, XOR 0 leaves it unchanged, and
        // the next multiply by 1000003 wraps in int arithmetic before 7 is XORed in.
        int h = 1;
        h *= 1000003;
        h ^= (expirationDate == null) ? 0 : expirationDate.hashCode();
        h *= 1000003;
        h ^= points;
        return h;
    }

    @Override
    public LocalDate getExpirationDate() {
        return expirationDate;
    }

    @Override
    public int getPoints() {
        return points;
    }

    @Override
    public String toString() {
        return "LimitedTimePointExpiration{expirationDate=" + expirationDate + ", points=" + points + "}";
    }

    /**
     * Must read in the same order as writeToParcel, expirationDate first.
     */
    private AutoParcelGson_LimitedTimePointExpiration(Parcel in) {
        expirationDate = (LocalDate) in.readValue(CL);
        // readValue returns an Integer that is unboxed here, so this slot of the parcel must hold
        // a non-null integer.
        points = (Integer) in.readValue(CL);
    }

    public static final Creator<AutoParcelGson_LimitedTimePointExpiration> CREATOR = new Creator<AutoParcelGson_LimitedTimePointExpiration>() {
        @Override
        public AutoParcelGson_LimitedTimePointExpiration createFromParcel(Parcel source) {
            return new AutoParcelGson_LimitedTimePointExpiration(source);
        }

        @Override
        public AutoParcelGson_LimitedTimePointExpiration[] newArray(int size) {
            return new AutoParcelGson_LimitedTimePointExpiration[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeValue(expirationDate);
        parcel.writeValue(points);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private static final ClassLoader CL = AutoParcelGson_LimitedTimePointExpiration.class.getClassLoader();

    static final class Builder extends LimitedTimePointExpiration.Builder {
        private final BitSet set$ = new BitSet();

    }

}

/*
 * Holds one term point entry: an int point count and a required end-of-term string, read from the
 * JSON keys termPoint and termEnd, and carried across Android Parcels. Every construction path,
 * including unparceling through CREATOR, runs through the two-argument constructor, which rejects
 * a null termEnd. equals and hashCode therefore call termEnd directly, without null checks.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;
import java.util.Objects;

final class AutoParcelGson_TermPointInfo extends TermPointInfo {

    @SerializedName("termPoint")
    private final int termPoint;
    @SerializedName("termEnd")
    private final String termEnd;

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof TermPointInfo) {
            TermPointInfo other = (TermPointInfo) obj;
            // Compares through getters, so any TermPointInfo with equal values matches, not only
            // this class.
            return (termPoint == other.getTermPoint())
                    && (termEnd.equals(other.getTermEnd()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Example with termPoint 5: h goes from 1 to 1000003, and XOR 5 gives 1000006. The next
        // multiply by 1000003 wraps in int arithmetic before termEnd's hash is XORed in.
        int h = 1;
        h *= 1000003;
        h ^= termPoint;
        h *= 1000003;
        h ^= termEnd.hashCode();
        return h;
    }

    private AutoParcelGson_TermPointInfo(
            int termPoint,
            String termEnd) {
        this.termPoint = termPoint;
        Objects.requireNonNull(termEnd, "Null termEnd");
        this.termEnd = termEnd;
    }

    static final class Builder extends TermPointInfo.Builder {
        private final BitSet set$ = new BitSet();

    }

    /**
     * Reads the point first and the end string second, matching writeToParcel. The Integer is
     * unboxed, so a null there throws NullPointerException.
     */
    private AutoParcelGson_TermPointInfo(Parcel in) {
        this(
                (Integer) in.readValue(CL),
                (String) in.readValue(CL));
    }


    public static final Creator<AutoParcelGson_TermPointInfo> CREATOR = new Creator<AutoParcelGson_TermPointInfo>() {
        @Override
        public AutoParcelGson_TermPointInfo createFromParcel(Parcel source) {
            return new AutoParcelGson_TermPointInfo(source);
        }

        @Override
        public AutoParcelGson_TermPointInfo[] newArray(int size) {
            return new AutoParcelGson_TermPointInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeValue(termPoint);
        parcel.writeValue(termEnd);
    }

    @Override
    public String getTermEnd() {
        return termEnd;
    }

    @Override
    public int getTermPoint() {
        return termPoint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "TermPointInfo{termPoint=" + termPoint + ", termEnd=" + termEnd + "}";
    }

    private static final ClassLoader CL = AutoParcelGson_TermPointInfo.class.getClassLoader();
}

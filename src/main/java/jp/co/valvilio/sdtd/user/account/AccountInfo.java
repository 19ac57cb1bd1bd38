/*
 * Holds one account as a user id, a private copy of string info fields and a last-modified time,
 * and orders accounts newest first. equals, hashCode and compareTo all read the same three values,
 * so accounts that compare equal also hash alike.
 */
package jp.co.valvilio.sdtd.user.account;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AccountInfo implements Comparable<AccountInfo> {

    private final String userId;
    private final Map<String, String> infoFields;
    private final long lastModified;

    public AccountInfo(String userId, Map<String, String> infoFields, long lastModified) {
        this.userId = userId;
        // Copying the map keeps later changes by the caller out of this object, and a null map
        // becomes an empty one so lookups never meet null.
        this.infoFields = infoFields != null ? new HashMap<>(infoFields) : Collections.<String, String>emptyMap();
        this.lastModified = lastModified;
    }

    @Override
    public int compareTo(AccountInfo other) {
        // Reverse chronological sorting:
        // higher lastModified will appear first in a sorted list
        int diff = Long.valueOf(other.lastModified).compareTo(this.lastModified);
        if (diff != 0) {
            return diff;
        } else {
            // On equal times the user id decides, and after that only whether the info maps
            // differ.
            diff = this.userId.compareTo(other.userId);
            return diff != 0 ? diff : !this.infoFields.equals(other.infoFields) ? 1 : 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && getClass() == o.getClass()) {
            AccountInfo that = (AccountInfo) o;
            return this.lastModified == that.lastModified
                    && this.userId.equals(that.userId)
                    && this.infoFields.equals(that.infoFields);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = userId.hashCode();
        result = 31 * result + infoFields.hashCode();
        result = 31 * result + Long.valueOf(lastModified).hashCode();
        return result;
    }

    public String getUserId() { return userId; }

    /**
     * The default is returned both when the key is absent and when it maps to null.
     */
    public String getInfoField(String key, String defaultValue) {
        String value = infoFields.get(key);
        return value != null ? value : defaultValue;
    }

    @Override
    public String toString() {
        return "AccountInfo{" +
                "userId=" + userId +
                ", infoFields=" + infoFields +
                ", lastModified=" + lastModified +
                '}';
    }

}

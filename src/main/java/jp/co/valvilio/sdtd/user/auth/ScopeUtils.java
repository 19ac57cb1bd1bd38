/*
 * Converts between a set of scope names and one comma-separated string, used to build the
 * provider's identity key and to read scopes from text.
 */
package jp.co.valvilio.sdtd.user.auth;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

final class ScopeUtils {

    static String join(Set<String> scopes) {
        StringBuilder sb = new StringBuilder();
        for (String scope : scopes) {
            if (sb.length() != 0) {
                sb.append(",");
            }
            sb.append(scope);
        }
        return sb.toString();
    }

    static Set<String> split(String list) {
        Set<String> scopes = new HashSet<>();
        // Limit -1 keeps trailing empty parts, which are dropped with other blanks after trimming,
        // so " a, b,,a," gives {a, b}.
        for (String part : list.split(",", -1)) {
            part = part.trim();
            if (!TextUtils.isEmpty(part)) {
                scopes.add(part);
            }
        }
        return scopes;
    }

}

// Stand-in for a class of the newer PDF SDK's rights package (com.zaltero.sdk is neither in the
// project nor served; see common/Library), used by RightsManager, whose rights service is itself a
// stand-in that refuses every request (stubs/com/microsoft/rightsmanagement).
package com.zaltero.sdk.rights;

import com.microsoft.rightsmanagement.UserPolicy;
import com.microsoft.rightsmanagement.policies.InternalUserPolicy;

import java.util.Arrays;
import java.util.List;

final class TextUtil {

    /** The rights in the order of RightsManager's list; bit i of a permission mask is RIGHTS[i]. */
    private static final List<String> RIGHTS = Arrays.asList("OWNER", "VIEW", "EDIT", "EXTRACT", "PRINT");

    private TextUtil() {
    }

    static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** The rights that a policy grants, as a mask over RIGHTS; 0 when it names none. */
    static Integer getPermissions(UserPolicy policy) {
        int mask = 0;
        if (policy instanceof InternalUserPolicy) {
            for (String right : ((InternalUserPolicy) policy).getUserRights()) {
                int index = RIGHTS.indexOf(right);
                if (index >= 0) {
                    mask |= 1 << index;
                }
            }
        }
        return mask;
    }
}

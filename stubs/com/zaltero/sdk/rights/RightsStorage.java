// Stand-in for a class of the newer PDF SDK's rights package (com.zaltero.sdk is neither in the
// project nor served; see common/Library), used by RightsManager, whose rights service is itself a
// stand-in that refuses every request (stubs/com/microsoft/rightsmanagement).
package com.zaltero.sdk.rights;

import android.content.Context;

import com.zaltero.sdk.PDFViewCtrl;

import java.util.HashMap;
import java.util.Map;

/**
 * Where the rights service would keep its tokens for a user: here only which address the user
 * typed maps to the address a policy was issued to (kept while the app runs).
 */
public class RightsStorage {

    private final Map<String, String> emails = new HashMap<>();

    public RightsStorage(Context context, PDFViewCtrl viewCtrl) {
    }

    public void mapUserEmail(String typedEmail, String issuedEmail) {
        emails.put(typedEmail, issuedEmail);
    }
}

// Stand-in for a class of the newer PDF SDK's rights package (com.zaltero.sdk is neither in the
// project nor served; see common/Library), used by RightsManager, whose rights service is itself a
// stand-in that refuses every request (stubs/com/microsoft/rightsmanagement).
package com.zaltero.sdk.rights;

/** The e-mail address under which the user asks the rights service for policies. */
public class UserSession {

    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}

/*
 * Creates a NameInfoService and returns it as a ProfileProvider, so callers outside the package
 * never see that package-private class.
 */
package memberinfo2;

import android.content.Context;

import com.android.volley.RequestQueue;

import login.LoginService;

@Deprecated
public class NameInfoFactory {

    public static ProfileProvider create(Context context, RequestQueue queue,
                                          LoginService session, String clientId) {
        return new NameInfoService(context, queue, session, clientId);
    }

}

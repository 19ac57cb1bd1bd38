/*
 * Declares the single name lookup operation that NameInfoFactory hands out and that
 * NameInfoService implements over the network.
 */
package memberinfo2;

import com.android.volley.VolleyError;

import jp.co.valvilio.sdtd.user.AuthException;
import jp.co.valvilio.sdtd.user.BlockingOperationOnMainThreadException;

@Deprecated
public interface ProfileProvider {

    NameInfo getNameInfo2() throws VolleyError, AuthException, BlockingOperationOnMainThreadException;

}

/*
 * Callback with one method, handed the ConnectionError that a sign-up result carries.
 */
package app.account.callback;

import com.ralvavan.utils.service.error.ConnectionError;

public interface SignUpListener {
    void onSignUpResult(ConnectionError error);
}

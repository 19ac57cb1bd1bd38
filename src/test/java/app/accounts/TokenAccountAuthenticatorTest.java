/*
 * Checks that TokenAccountAuthenticator.getAuthToken answers with the token stored in
 * AccountManager under the requested type and leaves the account's password out of the result.
 */
package app.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TokenAccountAuthenticatorTest {

    @Test
    public void authTokenRequestGetsTheStoredTokenAndNotThePassword() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AccountManager accountManager = AccountManager.get(context);
        Account account = new Account("reader@example.com", "app.accounts");
        accountManager.addAccountExplicitly(account, "secret", null);
        // Both a password and a token of type full are stored, so the result could carry either;
        // the asserts accept only the token.
        accountManager.setAuthToken(account, "full", "token-1");

        // Called with a null response and null options; the asserts read the returned Bundle
        // directly.
        Bundle result = new TokenAccountAuthenticator(context, accountManager)
                .getAuthToken(null, account, "full", null);

        assertFalse(result.containsKey(AccountManager.KEY_PASSWORD));
        assertEquals("token-1", result.getString(AccountManager.KEY_AUTHTOKEN));
    }
}

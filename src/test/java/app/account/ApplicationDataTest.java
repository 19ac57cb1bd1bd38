package app.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Buying with the account is offered only when the server's application metadata turns it on;
 * otherwise, and with missing or broken metadata, purchases go through the store.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationDataTest {

    private static boolean accountPurchaseWith(String metadata) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("AccountPref", 0).edit().putString("ApplicationSettingsMetaData", metadata).commit();
        return new ApplicationData(context).isAccountPurchaseEnabled();
    }

    @Test
    public void accountPurchaseFollowsTheMetadataFlagAndIsOffOtherwise() {
        assertTrue(accountPurchaseWith("{\"accountPurchaseEnabled\":true}"));
        assertFalse(accountPurchaseWith("{\"accountPurchaseEnabled\":false}"));
        assertFalse(accountPurchaseWith("{\"libraryMode\":\"fullSync\"}"));
        assertFalse(accountPurchaseWith(""));
        assertFalse(accountPurchaseWith("{not json"));
    }
}

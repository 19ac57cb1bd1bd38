package appsupport;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.crypto.SecurePrefs;

@RunWith(RobolectricTestRunner.class)
public class AppInitializerTest {

    /** AFrameworkInitProvider's start work: after it the secure prefs have a working cipher. */
    @Test
    public void initGivesSecurePrefsACipher() throws Exception {
        AppInitializer.init(RuntimeEnvironment.getApplication());
        assertEquals("issue-42", SecurePrefs.decryptString(SecurePrefs.encryptString("issue-42")));
    }
}

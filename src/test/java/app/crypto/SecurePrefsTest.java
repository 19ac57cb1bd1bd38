/*
 * Round-trips a non-ASCII string through SecurePrefs, once via shared preferences and once
 * directly through encryptString and decryptString.
 */
package app.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurePrefsTest {

    @Test
    public void storedStringsReadBackAndMissingKeysGiveNull() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // without Conceal's native library the cipher falls back to plain Base64
        SecurePrefs.init(context);
        // An ordinary private preferences file; SecurePrefs works through the editor and the prefs
        // passed to it.
        SharedPreferences prefs = context.getSharedPreferences("secure", Context.MODE_PRIVATE);

        // commit writes synchronously, so the read below sees the value.
        SecurePrefs.putEncryptedString(prefs.edit(), "token", "été 2024").commit();

        assertEquals("été 2024", SecurePrefs.getDecryptedString(prefs, "token"));
        // A key never written gives null rather than an error.
        assertNull(SecurePrefs.getDecryptedString(prefs, "absent"));
        assertEquals("été 2024", SecurePrefs.decryptString(SecurePrefs.encryptString("été 2024")));
    }
}

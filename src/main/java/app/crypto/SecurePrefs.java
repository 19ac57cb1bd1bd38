/*
 * Keeps strings and byte arrays in SharedPreferences as Base64 text of cipher output, and also
 * converts plain strings to Base64 ciphertext and back. Every method shares one static cipher
 * chosen by init, so init must run before any other call. Strings are encoded as UTF-8 on both
 * sides. NO_WRAP keeps the stored Base64 on a single line.
 */
package app.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Base64;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

public class SecurePrefs {

    private static ByteCipher cipher;

    public static String decryptString(final String data) throws Exception {
        final byte[] dataBytes = Base64.decode(data, Base64.NO_WRAP);
        final byte[] cleanBytes = cipher.decrypt(dataBytes);
        return new String(cleanBytes, "UTF-8");
    }

    public static String encryptString(final String data) throws Exception {
        final byte[] cleanBytes = data.getBytes("UTF-8");
        final byte[] dataBytes = cipher.encrypt(cleanBytes);
        final String b64Data = Base64.encodeToString(dataBytes, Base64.NO_WRAP);
        return b64Data;
    }

    /**
     * Prefers the encrypted cipher. If its constructor throws, for example when native crypto is
     * unavailable, it logs the error and switches to the pass-through cipher, so values written
     * afterwards are only Base64-encoded.
     */
    public static void init(final Context ctx) {
        try {
            cipher = new EncryptedCipher(ctx);
        } catch (Exception e) {
            Logger.getInstance()
                    .log(LoggerInterface.Priority.ERROR, "Conceal", "Couldn't initialise the cipher," +
                            " a not crypted fallback will be used.", e);
            cipher = new PlainCipher();
        }
    }

    /**
     * Returns the decrypted bytes, or null when the key is absent. A stored value that is not
     * valid Base64 makes the decode throw.
     */
    public static byte[] getEncryptedBytes(final SharedPreferences prefs
            , final String key) throws Exception {
        final String b64Data = prefs.getString(key, null);
        if (b64Data == null) {
            return null;
        }

        final byte[] dataBytes = Base64.decode(b64Data, Base64.NO_WRAP);
        final byte[] cleanBytes = cipher.decrypt(dataBytes);
        return cleanBytes;
    }

    public static String getDecryptedString(final SharedPreferences prefs, final String key)
            throws Exception {
        final byte[] cleanBytes = getEncryptedBytes(prefs, key);
        if (cleanBytes == null) {
            return null;
        }

        return new String(cleanBytes, "UTF-8");
    }

    /**
     * Only stages the value on the editor, so the caller still has to apply or commit it.
     */
    public static Editor putEncryptedBytes(final Editor prefsEditor, final String key, final byte[] clearBytes) throws Exception {
        final byte[] dataBytes = cipher.encrypt(clearBytes);
        final String b64Data = Base64.encodeToString(dataBytes, Base64.NO_WRAP);
        return prefsEditor.putString(key, b64Data);
    }

    public static Editor putEncryptedString(final Editor prefsEditor, final String key,
                                            final String clearString) throws Exception {
        final byte[] cleanBytes = clearString.getBytes("UTF-8");
        return putEncryptedBytes(prefsEditor, key, cleanBytes);
    }
}

/*
 * Key and value of one entry, set while encoded. decodeAll replaces both in place with their
 * Base64-decoded, decrypted text, and AppSettings.decodeAll calls it for every item it holds.
 */
package app.kiosk.config;

import android.util.Base64;

import app.connection.CertificateUtils;

public class EncodedItem {

    private String key = "";
    private String value = "";

    public void decodeAll() {
        key = decodeValue(key);
        value = decodeValue(value);
    }

    private static String decodeValue(String encoded) {
        return CertificateUtils.decryptToString(Base64.decode(encoded, Base64.NO_WRAP));
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

/*
 * Path and label of one asset, set while encoded. decodeAll replaces both in place with their
 * Base64-decoded, decrypted text, and AppSettings.decodeAll calls it for each asset it holds.
 */
package app.kiosk.config;

import android.util.Base64;

import app.connection.CertificateUtils;

public class EncodedAsset {

    private String path = "";
    private String label = "";

    public void decodeAll() {
        path = decodeValue(path);
        label = decodeValue(label);
    }

    private static String decodeValue(String encoded) {
        return CertificateUtils.decryptToString(Base64.decode(encoded, Base64.NO_WRAP));
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

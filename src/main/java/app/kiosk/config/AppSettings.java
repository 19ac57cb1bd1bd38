/*
 * Holds one settings group, title, code and subtitle plus lists of EncodedItem and EncodedAsset,
 * filled through setters and add methods while still in encoded form. decodeAll turns each string
 * into plain text in place, by Base64 decoding and then CertificateUtils.decryptToString, and then
 * calls decodeAll on every item and asset, so one call decodes the whole group.
 */
package app.kiosk.config;

import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import app.connection.CertificateUtils;

public class AppSettings {

    private String title = "";
    private String code = "";
    private String subtitle = "";
    private List<EncodedItem> items = new ArrayList<>();
    private List<EncodedAsset> assets = new ArrayList<>();

    public void decodeAll() {
        title = decodeValue(title);
        code = decodeValue(code);
        subtitle = decodeValue(subtitle);
        for (EncodedItem item : items) {
            item.decodeAll();
        }
        for (EncodedAsset asset : assets) {
            asset.decodeAll();
        }
    }

    private static String decodeValue(String encoded) {
        return CertificateUtils.decryptToString(Base64.decode(encoded, Base64.NO_WRAP));
    }

    public void addItem(EncodedItem item) {
        items.add(item);
    }

    /**
     * Returns the live list, not a copy, so changes the caller makes reach this object.
     */
    public List<EncodedItem> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void addAsset(EncodedAsset asset) {
        assets.add(asset);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}

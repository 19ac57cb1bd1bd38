/*
 * Carries the portal configuration as encoded strings (portal name, bundle id, several service
 * URLs, app name and key) plus a list of AppSettings. Setters and addSetting fill it while
 * encoded. decodeAll then replaces each field in place with its decrypted text and cascades to
 * every AppSettings, which in turn decodes its items and assets. Getters return whatever state the
 * fields are in, so a value read before decodeAll is still the encoded form. PortalConfig reads
 * the getters to build its resolved configuration.
 */
package app.kiosk.config;

import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import app.connection.CertificateUtils;

public class ConfigData {

    private String portalName = "";
    private String bundleId = "";
    private String coreUrl = "";
    private String fallbackCoreUrl = "";
    private String mediaUrl = "";
    private String kyashuUrl = "";
    private String catalogUrl = "";
    private String storeUrl = "";
    private String appName = "";
    private String appKey = "";
    private List<AppSettings> settings = new ArrayList<>();

    /**
     * Fields change from encoded to plain text in place, and no flag records which state they are
     * in, so a second call would run already-decoded text back through Base64 and decryption.
     * Field order here has no effect, since each field is decoded on its own.
     */
    public void decodeAll() {
        portalName = decodeValue(portalName);
        storeUrl = decodeValue(storeUrl);
        coreUrl = decodeValue(coreUrl);
        fallbackCoreUrl = decodeValue(fallbackCoreUrl);
        mediaUrl = decodeValue(mediaUrl);
        kyashuUrl = decodeValue(kyashuUrl);
        bundleId = decodeValue(bundleId);
        catalogUrl = decodeValue(catalogUrl);
        appKey = decodeValue(appKey);
        appName = decodeValue(appName);

        for (AppSettings item : settings) {
            item.decodeAll();
        }
    }

    /**
     * Base64-decodes the text and hands the bytes to CertificateUtils.decryptToString;
     * AppSettings, EncodedAsset and EncodedItem each carry an identical helper.
     */
    private static String decodeValue(String encoded) {
        return CertificateUtils.decryptToString(Base64.decode(encoded, Base64.NO_WRAP));
    }

    public void addSetting(AppSettings item) {
        settings.add(item);
    }

    public String getCoreUrl() {
        return coreUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getBundleId() {
        return bundleId;
    }

    public String getCatalogUrl() {
        return catalogUrl;
    }

    public String getFallbackCoreUrl() {
        return fallbackCoreUrl;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    /**
     * Returns the live list; PortalConfig keeps this same reference, so later changes show through
     * both objects.
     */
    public List<AppSettings> getSettings() {
        return settings;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getKyashuUrl() {
        return kyashuUrl;
    }

    public String getPortalName() {
        return portalName;
    }

    public String getAppName() {
        return appName;
    }

    public void setCoreUrl(String coreUrl) {
        this.coreUrl = coreUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public void setCatalogUrl(String catalogUrl) {
        this.catalogUrl = catalogUrl;
    }

    public void setFallbackCoreUrl(String fallbackCoreUrl) {
        this.fallbackCoreUrl = fallbackCoreUrl;
    }

    public void setStoreUrl(String storeUrl) {
        this.storeUrl = storeUrl;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setKyashuUrl(String kyashuUrl) {
        this.kyashuUrl = kyashuUrl;
    }

    public void setPortalName(String portalName) {
        this.portalName = portalName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}

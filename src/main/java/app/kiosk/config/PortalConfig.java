/*
 * Builds the resolved portal settings from a ConfigData. It picks a portal type from the portal
 * name, chooses core, fallback, media and kyashu URLs from the config values and built-in
 * defaults, and copies the remaining fields as given. The constructor has to resolve portalType
 * before calling loadUrls, because loadUrls passes that field to resolveMediaBase; reversed, a
 * null type would always miss the AFDPPortalTypeQuark branch. The media base depends on both the
 * type and the core URL after its HTTPS rewrite.
 */
package app.kiosk.config;

import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import app.account.ServerApi;

public class PortalConfig {

    private String coreUrl;
    private String kyashuUrl;
    private String fallbackCoreUrl;
    private String mediaUrl;
    private String bundleId;
    private PortalType portalType;
    private String catalogUrl;
    private String storeUrl;
    private String appName;
    private String appKey;
    private List<AppSettings> settings;

    public PortalConfig(ConfigData configData) {
        portalType = resolvePortalType(configData);
        loadUrls(configData);

        bundleId = configData.getBundleId();
        appName = configData.getAppName();
        appKey = configData.getAppKey();
        // The same list object ConfigData holds, not a copy.
        settings = configData.getSettings();
    }

    /**
     * Type is checked first: AFDPPortalTypeQuark always gets the studio media host, whatever the
     * core URL is. Otherwise only an exact string match with the preprod core URL literal gives
     * the preprod media host. Anything else, including the default core URL after its HTTPS
     * rewrite, falls through to the production media host.
     */
    private static String resolveMediaBase(PortalType type, String resolvedCoreUrl) {
        if (type == PortalType.AFDPPortalTypeQuark) {
            return "http://studio.media.portal.example/";
        } else if (resolvedCoreUrl.equals("http://preprod.kiosk.portal.example/applicationController.php")) {
            return "http://preprod.media.portal.example/";
        } else {
            return "http://media.portal.example/";
        }
    }

    /**
     * An empty or null name, and every name that is not the one matched in the second branch,
     * gives AFDPPortalTypeAVE. The explicit AVE name branch returns the same as the final
     * fallback, so AFDPPortalTypeUnknown never comes out of this method.
     */
    private static PortalType resolvePortalType(ConfigData configData) {
        if (TextUtils.isEmpty(configData.getPortalName())) {
            return PortalType.AFDPPortalTypeAVE;
        } else if (configData.getPortalName().contentEquals("Quark App Studio")) {
            return PortalType.AFDPPortalTypeQuark;
        } else if (configData.getPortalName().contentEquals("avepublishing.com")) {
            return PortalType.AFDPPortalTypeAVE;
        } else {
            return PortalType.AFDPPortalTypeAVE;
        }
    }

    private void loadUrls(ConfigData configData) {
        // Each of these URL helper calls is given, in order, an empty debug slot, the value from
        // the certificate, and a built-in default; the debug log lines below label the slots the
        // same way.
        coreUrl = com.ralvavan.utils.types.StringUtils.firstNonNullOrEmpty(
                "",
                configData.getCoreUrl(),
                "http://kiosk.portal.example/applicationController.php");

        fallbackCoreUrl = com.ralvavan.utils.types.StringUtils.firstNonNullOrEmpty(
                "",
                configData.getFallbackCoreUrl(),
                "http://kiosk.portal.example/applicationController.php");

        // Upgrade the default kiosk host to HTTPS
        if (coreUrl.startsWith("http://kiosk.portal.example")) {
            // Only coreUrl is rewritten, and only when it starts with the plain-http default kiosk
            // host; the path after the host is kept. This runs before resolveMediaBase, so the
            // media choice sees the rewritten value.
            coreUrl = coreUrl.replace("http://kiosk.portal.example", "https://kiosk.portal.example");
        }

        // Determine the media base URL from portal type and resolved core URL
        String baseMediaUrl = resolveMediaBase(portalType, coreUrl);

        mediaUrl = com.ralvavan.utils.types.StringUtils.firstNonNullOrEmpty(
                "",
                configData.getMediaUrl(),
                baseMediaUrl);

        // Unlike the calls above, this one has no empty debug slot, only the certificate value and
        // the default.
        kyashuUrl = com.ralvavan.utils.types.StringUtils.firstNonNullOrEmpty(
                configData.getKyashuUrl(),
                "http://downloads.vendor.example/wsapi/Download.php?service=portal");

        // Prints each candidate and the chosen value for the core, media and kyashu URLs; it
        // changes no state.
        if (ServerApi.DEBUG_MODE) {
            Log.v("Certificate", "CoreURL (debug)        : " + com.ralvavan.utils.types.StringUtils.getOptString("", "null"));
            Log.v("Certificate", "CoreURL (certificate)  : " + com.ralvavan.utils.types.StringUtils.getOptString(configData.getCoreUrl(), "null"));
            Log.v("Certificate", "CoreURL (default)      : " + com.ralvavan.utils.types.StringUtils.getOptString("http://kiosk.portal.example/applicationController.php", "null"));
            Log.i("Certificate", "CoreURL set            : " + coreUrl);
            Log.v("Certificate", "MediaURL (debug)       : " + com.ralvavan.utils.types.StringUtils.getOptString("", "null"));
            Log.v("Certificate", "MediaURL (certificate) : " + com.ralvavan.utils.types.StringUtils.getOptString(configData.getMediaUrl(), "null"));
            Log.v("Certificate", "MediaURL (default)     : " + com.ralvavan.utils.types.StringUtils.getOptString(baseMediaUrl, "null"));
            Log.i("Certificate", "MediaURL set           : " + mediaUrl);
            Log.v("Certificate", "KyashuURL (certificate): " + com.ralvavan.utils.types.StringUtils.getOptString(configData.getKyashuUrl(), "null"));
            Log.v("Certificate", "KyashuURL (default)    : " + com.ralvavan.utils.types.StringUtils.getOptString("http://downloads.vendor.example/wsapi/Download.php?service=portal", "null"));
            Log.i("Certificate", "KyashuURL set          : " + kyashuUrl);
        }
        // Catalog and store URLs are copied straight from the config, with no default applied
        // here.
        catalogUrl = configData.getCatalogUrl();
        storeUrl = configData.getStoreUrl();
    }

    public List<AppSettings> getSettings() {
        return settings;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getCatalogUrl() {
        return catalogUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getCoreUrl() {
        return coreUrl;
    }

    public String getKyashuUrl() {
        return kyashuUrl;
    }

    public String getFallbackCoreUrl() {
        return fallbackCoreUrl;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public String getAppName() {
        return appName;
    }

    public enum PortalType {
        AFDPPortalTypeUnknown, AFDPPortalTypeAVE, AFDPPortalTypeQuark
    }
}

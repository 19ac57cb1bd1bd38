/*
 * Collects analytics parameters as an ordered key/value map plus a list of Logger2 entries, and
 * serializes them into a URL query fragment. Setters write values under the short keys in
 * AnalyticsKeys, and putNetworkState and putSessionInfo fill several at once. Because it extends
 * LinkedHashMap, toString emits pairs in the order they were first put, and a later put under the
 * same key replaces the value without moving it. send passes the filled object to
 * XitiManager.sendParams.
 */
package app.net;

import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;

public class AnalyticsParams extends LinkedHashMap<String, String> {

    private Timer m_oTimer = null;
    public ArrayList<Logger2> arrProduct;

    public AnalyticsParams() {
        this.arrProduct = new ArrayList<Logger2>();
    }

    public enum EventType {
        navigation(0),
        download(1),
        exitPage(2),
        action(3);

        private int value;

        private EventType(int value) {
            this.value = value;
        }

        /**
         * Maps each constant through its int value to its one-letter code, e.g. download (1) gives
         * "T". Each of the four constants has a case, so none of them reaches the empty-string
         * fallback.
         */
        public String getTypeCode() {
            switch (this.value) {
            case 0:
                return AnalyticsKeys.typeNavigation;
            case 1:
                return AnalyticsKeys.typeDownload;
            case 2:
                return AnalyticsKeys.typeExit;
            case 3:
                return AnalyticsKeys.typeAction;
            }
            return "";
        }
    };

    /**
     * The fields are not final, so reassigning one changes the key or code used by every later put
     * or getTypeCode call.
     */
    public static final class AnalyticsKeys {

        /** Language. */
        public static String language = "lng";
        /** Phone model. */
        public static String model = "mdl";
        /** OS version. */
        public static String operatingSystem = "os";
        /** Channel. */
        public static String channel = "cn";
        /** Application version. */
        public static String appVersion = "apvr";
        /** Client id. */
        public static String clientId = "idclient";
        /** Session id. */
        public static String sessionId = "s2";
        public static String pageId = "p";
        public static String nativeAd = "na";
        /** Element of the page. */
        public static String highlight = "hl";
        /** Type of the click. */
        public static String clickType = "clic";
        /** Cart id. */
        public static String cartId = "idcart";
        /** Command called. */
        public static String command = "cmd";
        public static String roiMoment = "roimt";
        /** Type of player. */
        public static String mediaPlayer = "mp";
        /** Type of stat */
        public static String state = "st";
        /** Type for navigation. */
        public static String typeNavigation = "N";
        /** Type for downloads. */
        public static String typeDownload = "T";
        /** Type for exit page. */
        public static String typeExit = "S";
        /** Type for actions. */
        public static String typeAction = "A";
        public static String mediaFormat = "mfmd";
    };

    public void putNetworkState(XitiManager.OfflineMode offlineMode, NetworkReachability.ReachabilityStatus status) {
        try {
            // OfflineModeAlways wins over any reachability status; with any other offline mode, a
            // null status writes no channel.
            if (offlineMode == XitiManager.OfflineMode.OfflineModeAlways) {
                setChannel("offline");
            } else if (status == NetworkReachability.ReachabilityStatus.ReachableViaWiFi) {
                setChannel("wifi");
            } else if (status == NetworkReachability.ReachabilityStatus.ReachableViaWWAN) {
                setChannel("gsm");
            } else if (status == NetworkReachability.ReachabilityStatus.NotReachable) {
                setChannel("wifi");
            }
        } catch (Throwable e) {
            // Throwable is caught, so a failure here only logs and does not stop the caller from
            // building the remaining parameters.
            Log.d("ATParams", "Unable to get wifi state");
        }
    }

    public void putSessionInfo(String sessionId, String pageId, EventType type) {
        setSessionId(sessionId);
        // Writes the same key as setPageId.
        put(AnalyticsKeys.pageId, pageId);
        setClickType(type);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // Pairs with a null or empty value are skipped, and each kept pair is prefixed with "&".
        // Example: {cn=wifi, s2=a b} gives "&cn=wifi&s2=a+b". Keys are not encoded.
        for (Map.Entry<String, String> entry : entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (value != null && value.length() > 0) {
                sb.append("&").append(key).append("=");
                // The single-argument URLEncoder.encode uses the platform default charset and
                // turns spaces into "+".
                sb.append(URLEncoder.encode(value));
            }
        }

        if (arrProduct != null) {
            final int size = arrProduct.size();
            for (int ii = 0; ii < size; ++ii) {
                Logger2 p = arrProduct.get(ii);
                // Entries are numbered from 1 in list order.
                sb.append(p.toQueryString(ii + 1));
            }
        }

        return sb.toString();
    }

    /**
     * containsKey is true even when the stored value is null or empty, although toString would
     * then leave the key out.
     */
    public boolean hasSessionId() {
        return containsKey(AnalyticsKeys.sessionId);
    }

    public void setCartId(String cartId) {
        put(AnalyticsKeys.cartId, cartId);
    }

    public void setClickType(EventType type) {
        // A null type throws NullPointerException at getTypeCode.
        put(AnalyticsKeys.clickType, type.getTypeCode());
    }

    public void setSessionId(String sessionId) {
        put(AnalyticsKeys.sessionId, sessionId);
    }

    public void setChannel(String channel) {
        put(AnalyticsKeys.channel, channel);
    }

    public void setCommand(String command) {
        put(AnalyticsKeys.command, command);
    }

    public void setRoiMoment(String roiMoment) {
        // Example: "12,5" becomes "12.5"; a null argument throws NullPointerException.
        roiMoment = roiMoment.replace(',', '.');
        put(AnalyticsKeys.roiMoment, roiMoment);
    }

    public void setPageId(String pageId) {
        put(AnalyticsKeys.pageId, pageId);
    }

    public void setMediaPlayer(String mediaPlayer) {
        put(AnalyticsKeys.mediaPlayer, mediaPlayer);
    }

    public void setState(String state) {
        put(AnalyticsKeys.state, state);
    }

    public void send() {
        XitiManager.sendParams(this);
    }
}

/*
 * Offers connectivity checks, Wi-Fi BSSID lookup, plain downloads and a header probe, all through
 * one lazily created instance. Connectivity queries read the active network from
 * ConnectivityManager on the application context. Downloads go through openConnection3, which
 * applies the proxy host and port from AppConfig when the proxy is enabled, so every request
 * follows that setting. Failures are logged and turned into empty results or default status values
 * instead of being thrown to the caller.
 */
package jp.co.valvilio.magazine.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.AndroidRuntimeException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import jp.co.valvilio.magazine.MagazineApplication;

import ui.attrs.AppConfig;

/**
 * class to use network
 */
public class NetworkUtil {

    private static NetworkUtil instance;

    private NetworkUtil() {
    }

    /**
     * Created on the first call and reused afterwards; the constructor is private so this is the
     * only way to get an instance.
     */
    public static NetworkUtil getInstance() {
        if (instance == null) {
            instance = new NetworkUtil();
        }
        return instance;
    }

    /**
     * get wifi info
     * @param context context
     * @return wifi info
     */
    private WifiInfo getWifiInfo(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A null WifiManager gives a null WifiInfo instead of throwing here.
        return manager != null ? manager.getConnectionInfo() : null;
    }

    /**
     * check whether the network is connected or not
     * @param info network info
     * @return true : connected, false : otherwise
     */
    private boolean isConnectedNetwork(NetworkInfo info) {
        // A missing active network counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * get active network info
     * @return network info
     */
    private NetworkInfo getActiveNetworkInfo2() {
        // Returns whatever ConnectivityManager reports as the active network, which can be null
        // when there is none.
        return ((ConnectivityManager) MagazineApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    /**
     * provide bssid
     * @param context context
     * @return bssid string
     */
    public String getBssid(Context context) {
        WifiInfo info = getWifiInfo(context);
        String bssid = info.getBSSID();
        return normalizeBssid(bssid);
    }

    /**
     * normalize BSSID
     * * change it to lowercase
     * * remove ":"
     * * set "" when it's null and return
     * @param bssid bssid string
     * @return normalized BSSID string
     */
    private String normalizeBssid(String bssid) {
        // For example "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff", and a null BSSID becomes "".
        String normalizedString;
        if (bssid != null) {
            normalizedString = bssid.replace(":", "").toLowerCase();
        } else {
            normalizedString = "";
        }
        return normalizedString;
    }

    /**
     * check whether the network is connected or not
     * @return true : connected, false : otherwise
     */
    public boolean isConnected() {
        return isConnectedNetwork(getActiveNetworkInfo2());
    }

    /**
     * check whether the network is on wifi or not
     * @return true : wifi, false : otherwise
     */
    public boolean isOnWifi() {
        NetworkInfo network = getActiveNetworkInfo2();
        // Connected counts as Wi-Fi only when the active network's type equals t.
        int t = 1;
        return isConnectedNetwork(network) && network.getType() == t;
    }

    /**
     * open connection of url
     * @param urlString the url
     * @return URLConnection
     */
    private HttpURLConnection openConnection3(String urlString) {
        HttpURLConnection connection;
        try {
            // Both branches build the same URL; the only difference is whether the connection goes
            // through the configured HTTP proxy.
            if (AppConfig.getInstance().isUseProxy()) {
                URL url = new URL(urlString);
                java.net.Proxy proxy = new java.net.Proxy(Proxy.Type.HTTP, new InetSocketAddress(AppConfig.getInstance().getProxyHost(), AppConfig.getInstance().getProxyPort()));
                connection = (HttpURLConnection) url.openConnection(proxy);
            } else {
                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
            }
        } catch (IOException e) {
            AppLogger.instance.logException(e);
            // Any IOException while creating the URL or opening the connection is logged and
            // reported as a null connection.
            return null;
        }
        return connection;
    }

    /**
     * download binary data from the url
     * @param urlString the url
     * @return byte array of the data
     */
    private byte[] downloadBytes(String urlString) {
        // The URL is parsed first so that a malformed string is logged and yields an empty array
        // before any connection is attempted.
        try {
            new URL(urlString);
        } catch (MalformedURLException e) {
            AppLogger.instance.logException(urlString, e);
            return new byte[0];
        }

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        HttpURLConnection connection = null;
        try {
            connection = openConnection3(urlString);
            // The buffer holds 0x40000 = 262144 bytes per read.
            byte[] buf = new byte[0x40000];
            int rs;
            // Copies until read returns 0 or -1, adding only the bytes actually read in each pass.
            while ((rs = connection.getInputStream().read(buf)) > 0) {
                os.write(buf, 0, rs);
            }
        } catch (IOException e) {
            // After an I/O failure the bytes read so far are still returned, so a partial download
            // is not an error to the caller.
            AppLogger.instance.logException(urlString, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // The connection is always disconnected in finally before the collected bytes are
        // returned.
        return os.toByteArray();
    }

    /**
     * download string from url
     * @param urlString the url
     * @return string
     */
    public String downloadString(String urlString) {
        // The bytes are decoded with the platform default charset; a failed download gives an
        // empty string.
        return new String(downloadBytes(urlString));
    }

    private static SSLSocketFactory createTrustAllSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType)
                        throws CertificateException {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType)
                        throws CertificateException {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            return context.getSocketFactory();
        } catch (NoSuchAlgorithmException|KeyManagementException e) {
            throw new AndroidRuntimeException(e);
        }
    }

    /**
     * Fetch Last-Modified from HttpHeader by Url
     *
     * @param urlString the url
     * @return the status code and last modified time
     */
    public HttpHeaderResult fetchHeaders(String urlString) {
        // Starts as OTHER_CODE with lastModified 0, so those values remain whenever no later
        // branch sets them.
        HttpHeaderResult result = new HttpHeaderResult();
        result.statusCode = HttpHeaderResult.StatusCode.OTHER_CODE;
        try {
            HttpURLConnection conn = openConnection3(urlString);
            // Redirects are not followed, so a 3xx response is reported as OTHER_CODE and not as
            // the target's status.
            conn.setInstanceFollowRedirects(false);
            if (AppConfig.getInstance().isUseProxy() && conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(createTrustAllSocketFactory());
            }
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            switch (code) {
                case HttpURLConnection.HTTP_OK:
                    // The Last-Modified header is parsed in the HTTP date pattern with English day
                    // and month names, and converted to epoch milliseconds.
                    String value = conn.getHeaderField("Last-Modified");
                    SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

                    if (value != null) {
                        // If parsing fails, the exception is caught below before statusCode is
                        // set, so a 200 with a malformed date yields OTHER_CODE and lastModified
                        // 0.
                        Date d = sdf.parse(value);
                        result.lastModified = d.getTime();
                    }
                    result.statusCode = HttpHeaderResult.StatusCode.HTTP_OK;
                    break;

                case HttpURLConnection.HTTP_NOT_FOUND:
                    result.statusCode = HttpHeaderResult.StatusCode.HTTP_NOT_FOUND;
                    break;
            }
        } catch (Exception e) {
            AppLogger.instance.logException(e);
        }
        return result;
    }

    /**
     * Holds the outcome of fetchHeaders: lastModified is epoch milliseconds, or 0 when unknown,
     * and statusCode keeps only OK, not found, or anything else.
     */
    public static class HttpHeaderResult {
        public long lastModified;
        public StatusCode statusCode;

        public enum StatusCode {
            HTTP_OK, HTTP_NOT_FOUND, OTHER_CODE,
        }
    }
}

package ui.attrs;

import java.util.concurrent.TimeUnit;

/**
 * The build's settings: environment, debug and feature switches, proxy, service keys. This build is
 * the production release: no debug, no proxy.
 */
public final class AppConfig {

    /** Key of the inquiry (Doorbell) service; a placeholder like the app's other service keys. */
    public static final String DOORBELL_KEY = "YOUR_DOORBELL_KEY";
    public static final String DOORBELL_DOMAIN = "https://doorbell.io/api/";

    /**
     * Setting (a system property) that points the app's own API hosts (RingApi's four, the inquiry
     * domain) at another server, given as scheme, host and port, e.g. http://127.0.0.1:8080; each
     * host's path stays. Unset, the hosts stay as written.
     */
    public static final String SERVER_SETTING = "magazine.server";

    /** The app's client at the push platform (PNP) and its Firebase sender: placeholders like the keys above. */
    public static final String PNP_CLIENT_ID = "YOUR_PNP_CLIENT_ID";
    public static final String PNP_CLIENT_SECRET = "YOUR_PNP_CLIENT_SECRET";
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * The push platform's host (PnpClient's default; the server setting moves it too). The apic
     * client type, which nothing selects, has no host of its own.
     */
    public static final String PNP_DOMAIN = "https://push.example";

    /** The server environment that the build talks to. */
    public enum AppEnv {
        PRODUCTION(false),
        STAGING(true);

        private final boolean testEnv;

        AppEnv(boolean testEnv) {
            this.testEnv = testEnv;
        }

        public boolean isTestEnv() {
            return testEnv;
        }
    }

    private static final AppConfig INSTANCE = new AppConfig(AppEnv.PRODUCTION);

    private final AppEnv env;

    private AppConfig(AppEnv env) {
        this.env = env;
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public static AppEnv getAppEnv() {
        return INSTANCE.env;
    }

    public boolean isProduction() {
        return env == AppEnv.PRODUCTION;
    }

    public boolean isStaging() {
        return env == AppEnv.STAGING;
    }

    public boolean isDebugEnabled() {
        return false;
    }

    public int getKioskFlag() {
        return 0;
    }

    public boolean isUseProxy() {
        return false;
    }

    public String getProxyHost() {
        return null;
    }

    public int getProxyPort() {
        return 0;
    }

    /** The base URL as written, or on the server of {@link #SERVER_SETTING} when it is set. */
    public static String serverUrl(String baseUrl) {
        String server = System.getProperty(SERVER_SETTING);
        if (server == null || server.isEmpty()) {
            return baseUrl;
        }
        int pathStart = baseUrl.indexOf('/', baseUrl.indexOf("://") + 3);
        return server + (pathStart < 0 ? "" : baseUrl.substring(pathStart));
    }

    /** Least time between two automatic downloads of favourite titles. */
    public long getIntervalMillis() {
        return TimeUnit.HOURS.toMillis(24);
    }

    /** Delay of the alarm that starts the next automatic download. */
    public long getScheduleIntervalMillis() {
        return TimeUnit.HOURS.toMillis(24);
    }

    public boolean isStreamingEnabled() {
        return false;
    }

    public boolean isSinglePartEnabled() {
        return false;
    }
}

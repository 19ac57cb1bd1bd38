/*
 * Holds process-wide connection state. A single lazily created instance owns the user data, app
 * settings, device info, login manager, portal configuration and the Volley request queue.
 * initConnection must run before anything reads getConnectionConfig or getDPConnect, which stay
 * null until then. Requests enter through enqueue, which builds the queue on first use with the
 * login manager attached. Server time and last sync time are set from within the package after a
 * connect.
 */
package app.account;

import android.content.Context;

import app.connection.CertificateUtils;
import app.error.VolleyErrorFactory;
import app.kiosk.config.ConfigData;
import app.kiosk.config.PortalConfig;
import app.time.TimeUtils;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.ralvavan.dp.connection.utils.DPConnect;

import session.SessionRequestQueue;

public class ConnectionManager {

    private static ConnectionManager instance;

    /**
     * Static and shared by all users. Both start true, and AuthApi only ever sets them to true.
     */
    public static boolean useTesterSettings = true;
    public static boolean useTesterEndpoint = true;

    private DPConnect dpConnect;

    private final UserData userData;
    private final VolleyErrorFactory tracker;
    private final LoginManager loginManager;

    private boolean connected = false;

    private long lastSyncTime = 0;
    private long serverTime = 0;

    private boolean rememberUser = false;

    private PortalConfig connectionConfig;

    private Context context;
    private final ApplicationData appSettings;
    private final DeviceInfo deviceInfo;

    // Volley stuff
    private RequestQueue requestQueue;

    // Action run once by runPendingAction()
    private Runnable pendingAction;

    private ConnectionManager(Context context) {
        this.context = context;
        this.userData = new UserData(context);
        this.appSettings = new ApplicationData(context);
        this.deviceInfo = new DeviceInfo(context);
        this.loginManager = new LoginManager(this);
        this.tracker = VolleyErrorFactory.getInstance(this.context);

        VolleyLog.setTag("AQFDVolley");
        // Volley debug logging takes the flag's value at construction time; later changes to the
        // flag do not reach it.
        VolleyLog.DEBUG = useTesterSettings;
    }

    public static synchronized ConnectionManager getInstance(Context context) {
        // Only the first context passed is kept. Later calls return the same instance whatever
        // context they pass.
        if (instance == null) {
            instance = new ConnectionManager(context);
        }
        return instance;
    }

    private RequestQueue getRequestQueue() {
        // Built on the first enqueue or cache access rather than in the constructor. The disk
        // cache lives in the app cache directory and is capped at 1024*1024 = 1,048,576 bytes.
        if (requestQueue == null) {
            // Initiate with 1M diskcache size
            DiskBasedCache cache = new DiskBasedCache(context.getCacheDir(), 1024*1024);

            // Basic network handling requests
            BasicNetwork network = new BasicNetwork(new HurlStack());

            // Initialize the request queue
            SessionRequestQueue queue = new SessionRequestQueue(loginManager, cache, network);
            // The queue is started before it is stored in the field.
            queue.start();
            requestQueue = queue;
        }
        return requestQueue;
    }


    public void initConnection(String initValue) {
        // Loads configuration from initValue via CertificateUtils, then builds DPConnect from the
        // config's app name and key. connected becomes true, and nothing here sets it back.
        ConfigData config = CertificateUtils.loadCertificate(context, initValue);
        connectionConfig = new PortalConfig(config);

        // Setup DPConnect configuration
        String appName = connectionConfig.getAppName();
        String appKey = connectionConfig.getAppKey();
        dpConnect = new DPConnect(appName, appKey);

        connected = true;
    }

    public void setRememberUser(boolean rememberUser) {
        this.rememberUser = rememberUser;
        // Changing the flag re-runs initConnection with a null value, which rebuilds the config
        // and DPConnect.
        initConnection(null);
    }

    public void runPendingAction() {
        // Reads the field into a local, runs it, then clears the field, so a set action runs once.
        // Nothing happens when no action is set.
        Runnable pendingAction = this.pendingAction;
        if (pendingAction != null) {
            pendingAction.run();
            this.pendingAction = null;
        }
    }

    public void enqueue(Request<?> request) {
        getRequestQueue().add(request);
    }


    // Getters

    public Context getAppContext() {
        return context.getApplicationContext();
    }

    public ApplicationData getAppSettings() {
        return appSettings;
    }

    public Cache getVolleyCache() {
        return getRequestQueue().getCache();
    }

    public PortalConfig getConnectionConfig() {
        return connectionConfig;
    }

    public DPConnect getDPConnect() {
        return dpConnect;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public VolleyErrorFactory getTracker() {
        return tracker;
    }

    public long getServerClockSeconds() {
        // Passes the stored server time value through TimeUtils.secondsFromNow.
        return TimeUtils.secondsFromNow(getServerTime());
    }

    public long getServerTime() {
        return serverTime;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public LoginManager getLoginManager() {
        return loginManager;
    }

    public UserData getUserData() {
        return userData;
    }

    public boolean isRememberUser() {
        return rememberUser;
    }

    public boolean isConnected() {
        return connected;
    }

    // Helpers

    public void setPendingAction(Runnable pendingAction) {
        this.pendingAction = pendingAction;
    }

    /**
     * Package-private, so only code in the account package, such as AuthApi, updates the clock
     * values.
     */
    void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

}

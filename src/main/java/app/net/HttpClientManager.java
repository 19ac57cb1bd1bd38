/*
 * Builds one Apache HttpClient over a thread-safe pooled connection manager and exposes execute
 * for GET requests. configureClient reads every setting from overridable getters, so a subclass
 * changes timeouts, charset, buffer size, redirects or stale checking by overriding them. The
 * constructor calls configureClient, so those overrides run before any subclass fields are
 * initialized and must not depend on them. getInstance lazily creates one shared manager, but the
 * public constructor still allows separate instances, each with its own client.
 */
package app.net;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpClientManager {

    private DefaultHttpClient client;
    private static HttpClientManager instance;

    public HttpClientManager() {
        configureClient();
    }

    public static HttpClientManager getInstance() {
        if (instance == null) {
            instance = new HttpClientManager();
        }
        return instance;
    }

    public void configureClient() {
        HttpParams params = new BasicHttpParams();

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, getCharset());
        HttpConnectionParams.setStaleCheckingEnabled(params, isStaleCheckingEnabled());
        // The getters return seconds and the params take milliseconds: the default 20 becomes
        // 20000 ms.
        HttpConnectionParams.setConnectionTimeout(params, getConnectTimeoutSeconds() * 1000);
        HttpConnectionParams.setSoTimeout(params, getSoTimeoutSeconds() * 1000);
        HttpConnectionParams.setSocketBufferSize(params, getSocketBufferSize());
        HttpClientParams.setRedirecting(params, isRedirecting());

        // Register standard protocols.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Only http on port 80 and https on port 443 are registered with the connection manager.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // Each route may hold at most 10 pooled connections at once; further requests to the same
        // route wait for one to be released.
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRoute() {

            @Override
            public int getMaxForRoute(HttpRoute route) {
                return 10;
            }
        });

        final ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

        client = new DefaultHttpClient(manager, params);

    }

    /**
     * With a pooled manager, the caller must consume or close the response entity so its
     * connection returns to the pool.
     */
    public HttpResponse execute(HttpGet httpGet) throws IOException {
        return client.execute(httpGet);
    }

    public int getConnectTimeoutSeconds() {
        return 20;
    }

    public String getCharset() {
        return HTTP.UTF_8;
    }

    public boolean isRedirecting() {
        return true;
    }

    public int getSocketBufferSize() {
        return 8192;
    }

    public int getSoTimeoutSeconds() {
        return 20;
    }

    public boolean isStaleCheckingEnabled() {
        return false;
    }
}

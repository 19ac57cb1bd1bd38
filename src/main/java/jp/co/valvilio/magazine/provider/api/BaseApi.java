package jp.co.valvilio.magazine.provider.api;

import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import java.net.InetSocketAddress;
import java.net.Proxy;

import retrofit.Endpoint;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;
import ui.attrs.AppConfig;

/**
 * Base of the app's Retrofit API clients: the shared Gson setup (enums read and written by their
 * marked value) and the services bound to a base URL (or its path on the server of
 * AppConfig.SERVER_SETTING), through the configured proxy when the API
 * allows it.
 */
public abstract class BaseApi {

    protected GsonBuilder createGsonBuilder() {
        return new GsonBuilder().registerTypeAdapterFactory(new EnumAdapterFactory());
    }

    /** Whether requests may go through the proxy of the app config. */
    protected boolean allowProxy() {
        return true;
    }

    /** Whether the API's calls need the user's sign-in (their tokens are passed per call). */
    protected boolean requiresAuth() {
        return true;
    }

    protected <T> T createService(Class<T> service, String baseUrl, GsonBuilder gsonBuilder) {
        OkHttpClient client = new OkHttpClient();
        AppConfig config = AppConfig.getInstance();
        if (allowProxy() && config.isUseProxy()) {
            client.setProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(config.getProxyHost(), config.getProxyPort())));
        }
        return new RestAdapter.Builder()
                .setEndpoint(new Endpoint() {
                    // Read on each request, so the server setting applies to services made before it was set
                    @Override
                    public String getUrl() {
                        return AppConfig.serverUrl(baseUrl);
                    }

                    @Override
                    public String getName() {
                        return baseUrl;
                    }
                })
                .setClient(new OkClient(client))
                .setConverter(new GsonConverter(gsonBuilder.create()))
                .build()
                .create(service);
    }

    protected <T> T createService2(Class<T> service, String baseUrl, GsonBuilder gsonBuilder) {
        return createService(service, baseUrl, gsonBuilder);
    }
}

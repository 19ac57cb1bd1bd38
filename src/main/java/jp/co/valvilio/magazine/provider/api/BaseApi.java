package jp.co.valvilio.magazine.provider.api;

import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.internal.http.HttpMethod;

import java.net.InetSocketAddress;
import java.net.Proxy;

import retrofit.Endpoint;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;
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
        OkClient okClient = new OkClient(client);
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
                .setClient(request -> okClient.execute(withBody(request)))
                .setConverter(new GsonConverter(gsonBuilder.create()))
                .build()
                .create(service);
    }

    /**
     * OkHttp 2 refuses a POST or PUT without a body before anything is sent; the calls declared
     * without one (RingApi's PUT /subscriptions, POST /lp/exchange/issue, ...) go out with an empty body.
     */
    private static Request withBody(Request request) {
        if (request.getBody() != null || !HttpMethod.requiresRequestBody(request.getMethod())) {
            return request;
        }
        return new Request(request.getMethod(), request.getUrl(), request.getHeaders(), new TypedByteArray(null, new byte[0]));
    }

    protected <T> T createService2(Class<T> service, String baseUrl, GsonBuilder gsonBuilder) {
        return createService(service, baseUrl, gsonBuilder);
    }
}

package httpclient;

import okhttp3.OkHttpClient;

/**
 * The one place where the settings shared by the app's HTTP clients are applied to a builder;
 * none are set beyond OkHttp's defaults.
 */
public final class ClientBuilderConfigurator {

    private ClientBuilderConfigurator() {
    }

    public static OkHttpClient.Builder configure(OkHttpClient.Builder builder) {
        return builder;
    }
}

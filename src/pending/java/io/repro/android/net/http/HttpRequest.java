/*
 * Builds and runs one blocking HTTP call over HttpURLConnection. HttpRequestBuilder requires a
 * method and URL and optionally takes two header maps and a body. execute checks the active
 * network and the thread's interrupt flag, then opens the connection with both header sets and, on
 * HTTPS, a custom TLS socket factory. It writes the body and reads the whole reply into an
 * HttpResponse2. Error statuses come back as responses built from the error stream, while no
 * network, an interrupted thread or an unresolvable host yield null.
 */
package io.repro.android.net.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import io.repro.android.ErrorLogger;
import io.repro.android.FileUtil;
import io.repro.android.ReproLogger;
import io.repro.android.util.TlsSocketFactories;
import io.repro.android.net.response.HttpResponse2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpRequest {
    private HttpMethod method;
    private String url;
    private Map<String, String> headers;
    /**
     * Set from the builder's extraHeaders and applied before headers, so on a shared key the value
     * in headers wins, because setRequestProperty replaces earlier values.
     */
    private Map<String, String> baseHeaders;
    private String body;

    /**
     * The null checks leave the fields null when the builder had no maps, and openConnection skips
     * null maps.
     */
    private HttpRequest(HttpRequestBuilder httpRequestBuilder) {
        this.method = httpRequestBuilder.method;
        this.url = httpRequestBuilder.url;

        if (httpRequestBuilder.headers != null) {
            this.headers = httpRequestBuilder.headers;
        }

        if (httpRequestBuilder.extraHeaders != null) {
            this.baseHeaders = httpRequestBuilder.extraHeaders;
        }

        this.body = httpRequestBuilder.body;
    }

    private HttpResponse2 newResponse(int statusCode, byte[] bytes) {
        return new HttpResponse2(statusCode, bytes);
    }

    /**
     * Closes in the order input stream, writer, then connection. Close failures are only logged,
     * so they never mask the request's own result or exception. Any argument may be null.
     */
    private void closeQuietly(HttpURLConnection connection, InputStream inputStream, OutputStreamWriter outputStreamWriter) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                ReproLogger.debug("Failed to close InputStream.", e);
            }
        }
        if (outputStreamWriter != null) {
            try {
                outputStreamWriter.close();
            } catch (IOException e) {
                ReproLogger.debug("Failed to close OutputStreamWriter.", e);
            }
        }
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Reads the stream to its end in 8 KB chunks. Returns null for a null stream, and also when
     * the thread is found interrupted after a read, so an interrupted request gets a null body
     * rather than a partial one.
     */
    private byte[] readBytes(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = inputStream.read(buf, 0, buf.length)) != -1) {
            if (Thread.currentThread().isInterrupted()) {
                return null;
            }
            baos.write(buf, 0, len);
        }
        baos.flush();
        return baos.toByteArray();
    }

    /**
     * Sets only the method, headers and socket factory here. The network is not used until the
     * caller writes the body or asks for the response.
     */
    private HttpURLConnection openConnection() throws IOException {
        URL urlObj = new URL(url);
        HttpURLConnection connection = (HttpURLConnection)urlObj.openConnection();
        connection.setRequestMethod(method.name());

        Map<String, String> baseHeaders = this.baseHeaders;
        if (baseHeaders != null) {
            for (Map.Entry<String, String> entry : baseHeaders.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        Map<String, String> headers = this.headers;
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        // Only HTTPS connections get the factory. If the shared instance is missing, the problem
        // is reported and the request goes on with the platform default.
        if (connection instanceof HttpsURLConnection) {
            TlsSocketFactories factory = TlsSocketFactories.getInstance();
            if (factory != null) {
                SSLSocketFactory socketFactory = factory;
                ((HttpsURLConnection)connection).setSSLSocketFactory(socketFactory);
            } else {
                ErrorLogger.report("Failed to set own SSLSocketFactory");
            }
        }

        return connection;
    }

    /**
     * Returns false when no context is available. Otherwise it returns true only if the active
     * network's capabilities exist and include both capability codes 12 and 16.
     */
    private boolean isNetworkAvailable() {
        Context context = FileUtil.getContext();
        if (context == null) {
            ReproLogger.debug("Request: failed to get context");
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivityManager.getActiveNetwork();
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
        boolean available = capabilities != null && capabilities.hasCapability(12) && capabilities.hasCapability(16);
        return available;
    }

    /**
     * Returns null rather than throwing when the network check fails, the thread is already
     * interrupted or the host cannot be resolved, so callers must treat null as not sent.
     */
    public HttpResponse2 execute() throws IOException {
        if (! isNetworkAvailable()) {
            ReproLogger.debug("Request: no internet connection.");
            return null;
        }

        if (Thread.currentThread().isInterrupted()) {
            ReproLogger.debug("Request: requesting thread is interrupted.");
            return null;
        }

        HttpURLConnection connection = null;
        OutputStreamWriter writer = null;
        InputStream inputStream = null;
        try {
            connection = openConnection();

            // A GET never carries a body, even if one was set on the builder. setDoOutput must
            // come before getOutputStream.
            if (body != null && method != HttpMethod.GET) {
                connection.setDoOutput(true);

                writer = new OutputStreamWriter(connection.getOutputStream());
                writer.write(body);
                writer.flush();
            }

            // For error statuses HttpURLConnection throws here instead of returning a stream.
            // Control then goes to the catch below with inputStream still null.
            inputStream = connection.getInputStream();
            HttpResponse2 response = newResponse(connection.getResponseCode(), readBytes(inputStream));

            return response;
        } catch (UnknownHostException e) {
            // UnknownHostException is an IOException, so it has to be caught before the general
            // clause. It is treated as a lost connection and yields null.
            ReproLogger.debug("Request: failed to request due to lost network connection.", e);
            return null;
        } catch (IOException | IllegalStateException e) {
            // If the connection was opened, the response code and error body are still returned,
            // so callers see statuses such as 4xx and 5xx as responses, not exceptions. A failure
            // to read the code or the success body is rethrown.
            if (connection != null) {
                // The success body was opened but could not be read in full.
                if (inputStream != null) {
                    throw e;
                }
                // Error responses carry their body in the error stream.
                InputStream errorStream = null;
                try {
                    // Example: a 404 makes getInputStream throw. Here getResponseCode returns 404
                    // and the error body becomes the response, so execute returns a 404 response
                    // instead of an exception.
                    int responseCode = connection.getResponseCode();
                    // When there is no error body this can be null, and readBytes then gives a
                    // null byte array.
                    errorStream = connection.getErrorStream();
                    byte[] errorBytes = readBytes(errorStream);

                    return new HttpResponse2(responseCode, errorBytes);
                } catch (IOException e2) {
                    ReproLogger.debug("Request: failed to get response code", e2);
                    throw e2;
                } finally {
                    // Only the error stream is closed here; the outer finally still closes the
                    // writer and disconnects.
                    closeQuietly(null, errorStream, null);
                }
            } else {
                ReproLogger.debug("Request: failed to get connection", e);
                throw e;
            }
        } finally {
            // Runs on every path out of the try, including the returns and rethrows in the catch
            // blocks.
            closeQuietly(connection, inputStream, writer);
        }
    }

    @Override
    public String toString() {
        // Locale.US keeps the text the same whatever the device locale.
        return String.format(Locale.US, "HTTP Method: '%s', URL: '%s'", this.method.name(), this.url);
    }

    /**
     * Collects request parts. A null method or URL is rejected at construction, so every built
     * HttpRequest has both.
     */
    public static class HttpRequestBuilder {
        private HttpMethod method;
        private String url;
        private Map<String, String> headers = null;
        private Map<String, String> extraHeaders = null;
        private String body = null;

        public HttpRequestBuilder(HttpMethod method, String url) {
            if (method == null) {
                throw new IllegalArgumentException("Request: must set Http Method");
            }
            this.method = method;

            if (url == null) {
                throw new IllegalArgumentException("Request: must set endpointURL");
            }
            this.url = url;
        }

        /**
         * A null body, the default, means nothing is written to the connection.
         */
        public HttpRequest.HttpRequestBuilder setBody(String value) {
            this.body = value;
            return this;
        }

        public HttpRequest.HttpRequestBuilder setHeaders(Map<String, String> value) {
            this.headers = value;
            return this;
        }

        public HttpRequest.HttpRequestBuilder setExtraHeaders(Map<String, String> value) {
            this.extraHeaders = value;
            return this;
        }

        /**
         * The request keeps the same map references the builder was given.
         */
        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }

    /**
     * Only these three methods can be sent, and execute writes a body for POST and PUT only.
     */
    public enum HttpMethod {
        GET,
        POST,
        PUT
    }
}

/*
 * Downloads with OkHttp, feeding the response body into the download flow of
 * BaseHttpFileDownloader. A static default client keeps cookies in memory and uses 20-second
 * connect and read timeouts. Passing a client to the constructor sets a static override that every
 * later request from any instance uses instead. openStream stores the response body in a field,
 * and download closes and clears it once the base flow ends, whether that flow returned or threw.
 */
package com.ralvavan.framework.utils.net;

import com.ralvavan.framework.utils.net.exceptions.HttpException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;
import httpclient.ClientBuilderConfigurator;

/**
 * Downloader based on OkHttp.
 */
public class OkHttpDownloadUtils extends BaseHttpFileDownloader {

    ResponseBody responseBody;
    static OkHttpClient defaultClient;

    static OkHttpClient clientOverride;

    static {

        defaultClient = ClientBuilderConfigurator.configure(new OkHttpClient.Builder())
                .cookieJar(new CookieJar() {
                    // Cookies are keyed by the full HttpUrl, so a cookie saved from one URL is
                    // sent back only to that same URL, and a later response for that URL replaces
                    // its list. The map is shared by every request made through the default
                    // client.
                    private final HashMap<HttpUrl, List<Cookie>> cookieStore = new HashMap<>();

                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        cookieStore.put(url, cookies);
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        List<Cookie> cookies = cookieStore.get(url);
                        return cookies != null ? cookies : new ArrayList<Cookie>();
                    }
                })
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    }

    public OkHttpDownloadUtils() {
        listeners = new CopyOnWriteArrayList<IHttpDownloadUtils.DownloadListener>();
    }

    /**
     * Set the OkHttp to clientOverride
     * @param okHttpClient
     */
    public OkHttpDownloadUtils(OkHttpClient okHttpClient) {
        listeners = new CopyOnWriteArrayList<IHttpDownloadUtils.DownloadListener>();
        // The field is static, so this client replaces the client for every instance, including
        // instances built with the no-argument constructor.
        OkHttpDownloadUtils.clientOverride = okHttpClient;
    }

    @Override
    public void download(String url, String destinationDirectory, String fileName) throws Exception {
        try {
            super.download(url, destinationDirectory, fileName);
        } finally {
            if (responseBody != null) {
                responseBody.close();
                responseBody = null;
            }
        }
    }

    @Override
    public InputStream openStream(String url) throws HttpException, IOException {
        downloadedBytes = 0;
        Response response = null;

        try {
            Request request = new Request.Builder().url(url).build();

            OkHttpClient client = clientOverride != null ? clientOverride : defaultClient;
            response = client.newCall(request).execute();
            responseBody = response.body();
            // A missing body or any status other than 200 becomes an HttpException with the
            // response code. The catch below closes the response before rethrowing it.
            if (responseBody == null || response.code() != HttpURLConnection.HTTP_OK) {
                throw new HttpException(response.code());
            }

            long contentSize = responseBody.contentLength();
            if (contentSize > 0) {
                fileSize = contentSize;
            }

            return responseBody.byteStream();

        } catch (Exception e) {
            IOUtils.closeQuietly(response);
            throw e;
        }
    }
}

package com.valvilio.tech.mobile.analytics

import okhttp3.Response

/**
 * Represents the http client used for event dispatcher
 */
abstract class HttpClient {

    /**
     * Sends a HTTP request to its url
     */
    abstract fun send(success: (Response) -> Unit, failure: (Exception) -> Unit)

    /**
     * Sends a HTTP request with the provided body to its url
     */
    abstract fun sendPayload(body: ByteArray, success: (Response) -> Unit, failure: (Exception) -> Unit)

    /**
     * Callers depend on the abstract type only; this factory always returns an OkHttpEventClient
     * for the given url, retry flag and timeout in milliseconds.
     */
    companion object HttpClientFactory {
        /**
         * Creates a new HttpClient.
         */
        fun create(url: String, shouldRetry: Boolean, timeoutMs: Int): HttpClient =
            OkHttpEventClient(url, shouldRetry, timeoutMs)
    }
}

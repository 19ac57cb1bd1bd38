/*
 * Sends HTTP requests to one fixed URL with an OkHttp client built once per instance, passing each
 * outcome to success or failure callbacks through ResponseCallbackAdapter. send issues a GET with
 * no body, while sendPayload POSTs bytes as UTF-8 plain text with a Date header. Both calls are
 * asynchronous, so the callbacks run on OkHttp's threads, not the caller's.
 */
package com.valvilio.tech.mobile.analytics

import network.ResponseCallbackAdapter
import okhttp3.Headers
import okhttp3.JavaNetCookieJar
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.net.CookieHandler
import java.util.Date
import java.util.concurrent.TimeUnit

internal class OkHttpEventClient(
    url: String,
    shouldRetry: Boolean,
    timeoutMs: Int
) : HttpClient() {
    private val url: String = url

    private val client = OkHttpClient.Builder().retryOnConnectionFailure(shouldRetry).apply {
        // The default cookie handler is read once, here, so a handler installed later is not used
        // by this client.
        val cookieHandler = CookieHandler.getDefault()
        cookieJar(JavaNetCookieJar(cookieHandler))
        // A negative timeout keeps OkHttp's default connect timeout.
        if (timeoutMs >= 0)
            connectTimeout(timeoutMs.toLong(), TimeUnit.MILLISECONDS)
    }.build()

    override fun send(success: (Response) -> Unit, failure: (Exception) -> Unit) {
        val request = Request.Builder().url(url)
            .build()
        client.newCall(request).enqueue(
            ResponseCallbackAdapter(success, failure))
    }

    override fun sendPayload(body: ByteArray, success: (Response) -> Unit, failure: (Exception) -> Unit) {
        val headers = Headers.Builder()
            .add("Date", Date())
            .build()
        val requestBody = body.toRequestBody("text/plain; charset=UTF-8".toMediaType())
        val request = Request.Builder()
            .url(url)
            .headers(headers)
            .post(requestBody)
            .build()
        client.newCall(request).enqueue(
            ResponseCallbackAdapter(success, failure))
    }
}

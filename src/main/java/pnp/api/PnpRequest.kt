/*
 * Builds the URL and form body for one push-service call from the client's domain and credentials.
 * The init block adds client id, secret and device id, plus either access_token or
 * responseFormat=json. These go into the form for POST and into the query string otherwise.
 * Subclasses then add path segments and extra parameters in their own init, which runs after this
 * one.
 */
package pnp.api

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl

@SuppressFBWarnings("NP_NULL_ON_SOME_PATH_FROM_RETURN_VALUE")
open class PnpRequest(val method: String, api: PnpClient) {

    /**
     * toHttpUrl throws IllegalArgumentException if the domain is not a valid http or https URL.
     */
    private val urlBuilder = api.domain.toHttpUrl().newBuilder()
    private val formBuilder = FormBody.Builder()

    /**
     * A fresh FormBody is built on each read, so it reflects every parameter added so far;
     * non-POST requests have no body.
     */
    val body: FormBody?
        get() = if ("POST" == method) formBuilder.build() else null

    val url: String
        get() = urlBuilder.toString()

    constructor(api: PnpClient) : this("POST", api)

    init {

        if ("POST" == method) {
            addFormParam("pnpClientId", api.clientId)
            addFormParam("pnpClientSecret", api.clientSecret)
            addFormParam("deviceId", api.deviceId)
            if (api.clientType == "rae") {
                addFormParam("access_token", api.accessToken)
            } else {
                addFormParam("responseFormat", "json")
            }

        } else {
            addQueryParam("pnpClientId", api.clientId)
            addQueryParam("pnpClientSecret", api.clientSecret)
            addQueryParam("deviceId", api.deviceId)
            if (api.clientType == "rae") {
                addQueryParam("access_token", api.accessToken)
            } else {
                addQueryParam("responseFormat", "json")
            }
        }
    }

    fun addFormParam(name: String, value: Any?) {
        formBuilder.add(name, value.toString())
    }

    fun addQueryParam(name: String, value: Any?) {
        urlBuilder.addQueryParameter(name, value.toString())
    }

    fun addPathSegment(urlPath: String) {
        // The path may hold several segments separated by '/'
        urlBuilder.addPathSegments(urlPath)
    }

    companion object
}

/*
 * Sends device register and unregister calls to the push service over OkHttp and checks their JSON
 * replies. Builder collects credentials and settings, and build() rejects a missing HTTP client,
 * client id, secret or device id. The request classes read this client's public fields to fill
 * their URLs and parameters. register() and unregister() build a request, run it through
 * execute(), read the body as JSON and pass it to ErrorChecker.
 */
package pnp.api

import app.notification.MemberType
import app.notification.RegisterDeviceParam
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

@SuppressFBWarnings("NP_NULL_ON_SOME_PATH_FROM_RETURN_VALUE")
class PnpClient(builder: Builder) {
    private val httpClient: OkHttpClient? = builder.httpClient
    val domain: String = builder.domain
    val clientId: String? = builder.clientId
    val clientSecret: String? = builder.clientSecret
    val deviceId: String? = builder.deviceId
    val accessToken: String? = builder.accessToken
    val userId: String? = builder.userId
    val clientType: String = builder.clientType
    val memberType: MemberType = builder.memberType

    @Throws(IOException::class)
    fun execute(request: PnpRequest): Response? {

        // The token is checked on every call because build() does not require it; an empty string
        // fails too.
        if (accessToken.isNullOrEmpty()) {
            throw IllegalArgumentException("Specify valid access token, it should not be null or empty")
        }

        val builder = Request.Builder()
            .url(request.url)
            .method(request.method, request.body)

        // Only the apic client type sends the token as an Authorization header. For rae it travels
        // as the access_token parameter that PnpRequest adds.
        if (clientType == "apic" && accessToken != null) {
            builder.header("Authorization", accessToken)
        }

        // The call runs synchronously and blocks the calling thread until the response arrives.
        // The result is null only when no HTTP client is set.
        return httpClient?.newCall(builder.build())?.execute()
    }

    fun register(param: RegisterDeviceParam?) {
        // With a null param no request is sent, and the body defaults to an empty object, which
        // passes validation.
        val response = if (param == null) null else execute(RegisterDeviceRequest(this, param))
        // A missing response or body is read as "{}", so ErrorChecker finds no error keys.
        val body = response?.body?.string() ?: "{}"
        ErrorChecker.validate(JSONObject(body))
    }

    fun unregister() {
        val response = execute(UnregisterDeviceRequest(this))
        val body = response?.body?.string() ?: "{}"
        // Parsing throws JSONException if the body is not a JSON object.
        val json = JSONObject(body)

        // A 400 status is not treated as an error
        if (json.optInt("statusCode") == 400) {
            // Do not throw exception
        } else ErrorChecker.validate(json)
    }

    class Builder {
        var domain: String = "https://push.example"
            private set
        var clientId: String? = null
            private set
        var clientSecret: String? = null
            private set
        var accessToken: String? = null
            private set
        var deviceId: String? = null
            private set
        var userId: String? = null
            private set
        var httpClient: OkHttpClient? = null
            private set
        /**
         * "rae" selects the access_token parameter and the engine API paths. Any other value, such
         * as "apic", uses header auth and paths built from the member type.
         */
        var clientType: String = "rae"
            private set
        var memberType: MemberType = MemberType.NON_MEMBER
            private set

        fun setDomain(domain: String): Builder {
            this.domain = domain
            return this
        }

        fun setClientId(clientId: String?): Builder {
            this.clientId = clientId
            return this
        }

        fun setClientSecret(clientSecret: String?): Builder {
            this.clientSecret = clientSecret
            return this
        }

        fun setAccessToken(accessToken: String?): Builder {
            this.accessToken = accessToken
            return this
        }

        fun setDeviceId(deviceId: String?): Builder {
            this.deviceId = deviceId
            return this
        }

        fun setUserId(userId: String?): Builder {
            this.userId = userId
            return this
        }

        fun setHttpClient(httpClient: OkHttpClient?): Builder {
            this.httpClient = httpClient
            return this
        }

        fun setClientType(clientType: String): Builder {
            this.clientType = clientType
            return this
        }

        fun setMemberType(memberType: MemberType): Builder {
            this.memberType = memberType
            return this
        }

        /**
         * Access token, user id and domain are not checked here; a missing token fails later in
         * execute().
         */
        fun build(): PnpClient {

            if (httpClient == null) {
                throw IllegalArgumentException("OkHttpClient not set")
            }

            if (clientId == null) {
                throw IllegalArgumentException("Client-Id not set")
            }

            if (clientSecret == null) {
                throw IllegalArgumentException("Client-Secret not set")
            }

            if (deviceId == null) {
                throw IllegalArgumentException("Device-Id not set")
            }

            return PnpClient(this)
        }
    }

    companion object {

        fun newBuilder(): Builder {
            return Builder()
        }
    }
}

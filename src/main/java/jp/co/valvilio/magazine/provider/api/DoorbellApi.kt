/*
 * Posts inquiry maps to the submit endpoint through a Retrofit service and turns the outcome into
 * ResultCallback2 calls. Building an instance creates the service and stores it in the companion,
 * so obtain must run before sendInquiry2. InquiryCallback sits between Retrofit and the caller and
 * reduces any accepted reply to onSuccess.
 */
package jp.co.valvilio.magazine.provider.api

import ui.attrs.AppConfig
import java.net.HttpURLConnection
import java.util.HashMap
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.http.Body
import retrofit.http.Header
import retrofit.http.POST
import retrofit.http.Query

/*
* Wrapping DoorbellApi HTTP service.
**/
class DoorbellApi : BaseApi() {

    override fun allowProxy(): Boolean {
        return false
    }

    /**
     * The map is sent as the JSON body with the configured key as a query parameter, and the
     * result arrives later through InquiryCallback.
     */
    fun sendInquiry2(
        argument: HashMap<String, String>,
        callback: ResultCallback2<String>
    ) {
        mDoorbellApiService.sendInquiry(
            argument,
            AppConfig.DOORBELL_KEY,
            "application/json",
            InquiryCallback(callback)
        )
    }

    interface ApiService {
        /*
         * Send inquiry
         * URL: /submit
         **/
        @POST("/submit")
        fun sendInquiry(
            @Body arguments: HashMap<String, String>?,
            @Query("key") key: String?,
            @Header("Content-Type") content: String?,
            callback: Callback<String>?
        )
    }

    internal class InquiryCallback constructor(private val callback: ResultCallback2<String>) :
        Callback<String> {

        override fun failure(error: RetrofitError) {
            // Status 201 (created) also means the inquiry was accepted
            if (error.response?.status == HttpURLConnection.HTTP_CREATED) {
                callback.onSuccess()
            } else {
                // A failure with no response, such as a network error, has a null status and ends
                // up here.
                callback.failure(error)
            }
        }

        override fun success(string: String, response: Response) {
            callback.onSuccess()
        }
    }

    companion object {
        private lateinit var mDoorbellApiService: ApiService

        private lateinit var mInstance: DoorbellApi

        @JvmStatic
        fun obtain(): DoorbellApi {
            // Each call builds a new instance, which also rebuilds the shared service.
            mInstance = DoorbellApi()
            return mInstance
        }
    }

    init {
        val gsonBuilder = createGsonBuilder()
        mDoorbellApiService = createService(
            ApiService::class.java, AppConfig.DOORBELL_DOMAIN,
            gsonBuilder
        )
    }

    interface ResultCallback2<T:Any> {
        fun onSuccess()
        fun failure(error: RetrofitError?)
    }
}

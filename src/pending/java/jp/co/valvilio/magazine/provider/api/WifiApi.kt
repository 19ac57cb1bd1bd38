/*
 * Retrofit client that fetches a wifi list through one of two services, "/staging" or
 * "/production", both built once in the private constructor. Each service uses a base URL chosen
 * from AppConfig.isStaging when the companion object is initialised. fetchWifiList reads isStaging
 * again on every call to choose the service, and the result reaches the caller through an
 * asynchronous Retrofit Callback. The base Gson builder is extended so that fields declared by
 * RealmObject are ignored, and the API needs no authentication.
 */
package jp.co.valvilio.magazine.provider.api

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import io.realm.RealmObject
import ui.attrs.AppConfig
import jp.co.valvilio.magazine.provider.api.response.WifiListResponse
import retrofit.Callback
import retrofit.http.GET

class WifiApi : BaseApi {

    private val stagingService: StgWifiAPIService
    private val productionService: ProWifiAPIService

    interface StgWifiAPIService {
        @GET("/staging")
        fun getWifiList(callback: Callback<WifiListResponse>)
    }

    interface ProWifiAPIService {
        @GET("/production")
        fun getWifiList(callback: Callback<WifiListResponse>)
    }

    override fun createGsonBuilder(): GsonBuilder {
        var builder = super.createGsonBuilder();
        // Fields declared by RealmObject are left out of serialisation and parsing, while every class
        // itself is kept.
        builder = builder.setExclusionStrategies(object : ExclusionStrategy {
            override fun shouldSkipClass(clazz: Class<*>): Boolean {
                return false
            }

            override fun shouldSkipField(f: FieldAttributes): Boolean {
                // Compares against RealmObject exactly, so fields declared in subclasses of
                // RealmObject are still handled normally.
                return f.declaringClass == RealmObject::class.java
            }
        })
        return builder
    }

    private constructor() : super() {
        // The same customised builder serves both services, so staging and production parse
        // responses alike.
        val builder = createGsonBuilder()
        stagingService = createService(StgWifiAPIService::class.java, baseUrl, builder)
        productionService = createService(ProWifiAPIService::class.java, baseUrl, builder)
    }

    fun fetchWifiList(listener: Callback<WifiListResponse>) {
        if (AppConfig.getInstance().isStaging) {
            stagingService.getWifiList(listener)
        } else {
            productionService.getWifiList(listener)
        }
    }

    override fun requiresAuth(): Boolean = false

    companion object {

        private var instance: WifiApi? = null
        /**
         * These vars must stay declared above baseUrl: companion properties initialise in order,
         * and baseUrl reads them.
         */
        private var stagingBaseUrl = "https://staging.cdn.example/properties/app"
        private var productionBaseUrl = "https://cdn.example/properties/app"

        /**
         * Fixed once when the companion is initialised; a later change to isStaging does not alter
         * it.
         */
        private val baseUrl: String = if (AppConfig.getInstance().isStaging) {
            stagingBaseUrl
        } else {
            productionBaseUrl
        }


        /**
         * Builds the client on the first call and returns the same instance afterwards.
         */
        fun getInstance(): WifiApi {
            if (instance == null) {
                instance = WifiApi()
            }
            return instance!!
        }
    }
}

/*
 * Keeps the signed-in user's MS info (remaining tickets and exchanged issues) in memory and in a
 * local cache. It also decides when to reload it from the server. getData is the entry point: it
 * loads the cache once, fetches remotely when forced or when the cache has expired, and reacts to
 * a plan change. It then fills remainingTicket and msUnlockTickets through updateData. The ticket
 * queries only reflect data after getData has run, and one shared instance is reached through
 * getInstance.
 */
package jp.co.valvilio.magazine.mvvm.model.repository

import java.io.IOException
import jp.co.valvilio.magazine.mvvm.model.provider.MsInfoDbProvider
import jp.co.valvilio.magazine.mvvm.model.response.MsInfoResponse
import jp.co.valvilio.magazine.provider.api.RaeApi
import jp.co.valvilio.magazine.provider.api.RingApi
import jp.co.valvilio.magazine.provider.ralvavan.ZaveFileProvider
import jp.co.valvilio.magazine.util.AppLogger
import jp.co.valvilio.magazine.util.ConstUtil
import jp.co.valvilio.magazine.util.LoginManager
import jp.co.valvilio.magazine.util.NetworkUtil
import jp.co.valvilio.magazine.util.SharedPrefUtil
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONException
import org.json.JSONObject
import retrofit.RetrofitError
import retrofit.mime.TypedInput

class MsInfoRepository : BaseRepository<MsInfoResponse, MsInfoDbProvider, RingApi>() {

    /**
     * Loaded from the cache only while null, then replaced after each successful remote fetch;
     * getData returns it and derives the ticket fields from it.
     */
    private var localCachedData: MsInfoResponse? = null

    var remainingTicket = 0
    /**
     * Maps an issueId to its exchangeTime; cleared and rebuilt on each updateData call.
     */
    var msUnlockTickets = HashMap<String, Long>()

    /**
     * True only for ids present in the map, so exchanged content without an issueId never counts
     * as unlocked.
     */
    fun isTicketUnlocked(id: String) = msUnlockTickets[id] != null

    fun getRemainingTickets(): Int {
        return remainingTicket
    }
    fun getUnlockDate(id: String): Long? {
        return msUnlockTickets[id]
    }

    /**
     * Null data leaves zero tickets and an empty map; if two entries share an issueId, the later
     * exchangeTime wins.
     */
    private fun updateData(data: MsInfoResponse?) {
        remainingTicket = data?.ticket?.remaining ?: 0
        msUnlockTickets.clear()
        data?.exchangedContent?.forEach { content ->
            content.issueId?.let {
                msUnlockTickets[it] = content.exchangeTime
            }
        }
    }

    override fun refreshInterval(): Long {
        // 3600000 ms is one hour.
        return REFRESH_INTERVAL_MILLIS
    }

    override fun isDownloadableImageAvailable(): Boolean {
        return true
    }
    override fun provideDb(): MsInfoDbProvider {
        return MsInfoDbProvider()
    }

    override fun getCacheUpdateTime(data: MsInfoResponse?): Long {
        return data?.updateDate ?: 0
    }

    override fun provideDummyData(): MsInfoResponse {
        return MsInfoResponse()
    }

    override fun updateWithLocalTimestamp(remoteResponse: MsInfoResponse): MsInfoResponse {
        // Replaces the server's updateDate with the current time, so getCacheUpdateTime returns
        // the moment this data was fetched.
        remoteResponse.updateDate = System.currentTimeMillis()
        return remoteResponse
    }

    override fun updateModelWithLocalUrls(urlMap: Map<String, String>, data: MsInfoResponse): MsInfoResponse {
        return MsInfoResponse()
    }

    override fun isDataEmpty(data: MsInfoResponse?): Boolean {
        // Because this is always false, getData refreshes only when forced by FLAG_WEBSERVICE or
        // when the cache has expired.
        return false
    }

    /**
     * Bridges the callback-based API call into a suspend call. A token failure or a null success
     * body yields an empty response, and a 404 yields a response holding only the server's error
     * code and message. Any other failure, or an unreadable 404 body, is thrown to the caller.
     */
    override suspend fun fetchRemoteData(flag: ConstUtil.Flag, localResponse: MsInfoResponse?): MsInfoResponse =
        suspendCancellableCoroutine { continuation ->
            RingApi.getInstance().getMsInfo2(object : RaeApi.RequestCallback<MsInfoResponse> {
                override fun onTokenRetrievalFailed(e: Exception) {
                    continuation.resume(MsInfoResponse())
                }

                override fun onSucceeded(data: MsInfoResponse?) {
                    if (continuation.isActive) {
                        continuation.resume(data ?: MsInfoResponse())
                    }
                }

                override fun onFailed(e: RetrofitError) {
                    // A failure without an HTTP response has no status to inspect, so the
                    // RetrofitError is rethrown as is.
                    e.response?.let { response ->
                        if (response.status == ConstUtil.HttpCodes.NOT_FOUND.code) {
                            try {
                                // A 404 body carries an error code and message instead of MS info
                                val result = readTypedInput(response.body)
                                val jsonObj = parseJsonToMsInfoResponse(result)
                                if (continuation.isActive) {
                                    continuation.resume(jsonObj)
                                }
                            } catch (e: IOException) {
                                e.printStackTrace()
                                if (continuation.isActive) {
                                    continuation.resumeWithException(e)
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                if (continuation.isActive) {
                                    continuation.resumeWithException(e)
                                }
                            }
                        } else {
                            continuation.resumeWithException(e)
                        }
                    } ?: continuation.resumeWithException(e)
                }
            })
        }

    @Throws(IOException::class)
    fun readTypedInput(typedInput: TypedInput): String {
        val inputStream = typedInput.`in`()
        // Reads the whole body as text and closes the reader afterwards.
        return inputStream.bufferedReader().use { it.readText() }
    }

    @Throws(JSONException::class)
    fun parseJsonToMsInfoResponse(json: String): MsInfoResponse {
        // getString throws JSONException when either key is absent, which fetchRemoteData turns
        // into a thrown exception.
        val jsonObject = JSONObject(json)
        return MsInfoResponse().apply {
            errorCode = jsonObject.getString(ConstUtil.JsonKeys.ERROR_CODE.key).toInt()
            message = jsonObject.getString(ConstUtil.JsonKeys.MESSAGE.key)
        }
    }

    override suspend fun getData(flag: ConstUtil.Flag): MsInfoResponse {
        // Returns before updateData runs, so in this case the ticket fields keep whatever values
        // they held before.
        if (!LoginManager.getInstance().isMsAvailable()) {
            return MsInfoResponse()
        }
        if (localCachedData == null) {
            localCachedData =getCacheData()
        }

        // Requires a connection: offline, the cached data is returned no matter what the flag is.
        if (NetworkUtil.getInstance().isConnected() &&
            (flag == ConstUtil.Flag.FLAG_WEBSERVICE ||
                    isDataEmpty(localCachedData) ||
                    isCacheExpired(localCachedData))
        ) {

            // With no cached object, no remote fetch is tried and the method falls through with
            // null data.
            localCachedData?.let { localCached ->
                try {
                    val remoteResponse = fetchRemoteData(flag, localCached)
                    // Check and update MSPlanId if it has changed
                    val cachedPlanId = localCached.planId
                    val remotePlanId = remoteResponse.planId
                    // A plan change counts only when a non-empty plan was cached before, so the
                    // first plan ever received triggers nothing. When it does count, LoginManager
                    // gets the new info, a flag is stored, and the "litePlan" download is deleted.
                    if (!cachedPlanId.isNullOrEmpty() && cachedPlanId != remotePlanId) {
                        LoginManager.getInstance().updateMsInfo(remoteResponse)
                        SharedPrefUtil.BOOLEAN_KEY.IS_MS_PLAN_CHANGED.set(true)
                        ZaveFileProvider.getInstance().deleteDownload(
                            "litePlan"
                        )
                    }

                    // Database operation
                    saveDataToCache(remoteResponse)
                    // Add local updated update time
                    localCachedData = updateWithLocalTimestamp(remoteResponse)
                    AppLogger.log("${MsInfoRepository::class.simpleName} - Data Synchronization Started: Retrieving Remote Data for Local Update")
                } catch (exception: Exception) {
                    // On failure localCachedData keeps its previous value, and the base handler
                    // decides what happens next.
                    handleExceptions(localCached, flag, exception)
                }
            }
        }
        // Runs on every path past the availability check, so the ticket fields match the response
        // returned.
        updateData(localCachedData)
        return localCachedData ?: MsInfoResponse()
    }

    companion object {
        private const val REFRESH_INTERVAL_MILLIS = 3600000L
        @Volatile
        private var instance: MsInfoRepository? = null

        /**
         * Double-checked locking: the volatile field with a second null check inside synchronized
         * keeps two threads from each creating an instance.
         */
        fun getInstance(): MsInfoRepository {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = MsInfoRepository()
                    }
                }
            }
            return instance!!
        }
    }
}

package jp.co.valvilio.magazine.mvvm.model.repository

import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.mvvm.model.provider.TrendWordDbProvider
import jp.co.valvilio.magazine.mvvm.model.response.TrendWordListResponse
import jp.co.valvilio.magazine.provider.LoadListener
import jp.co.valvilio.magazine.provider.LoadListener.LoadStatus
import jp.co.valvilio.magazine.provider.api.RingApi
import jp.co.valvilio.magazine.util.ConstUtil
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class ShTrendWordRepository :
    BaseRepository<TrendWordListResponse, TrendWordDbProvider, RingApi>() {

    companion object {
        @Volatile
        private var instance: ShTrendWordRepository? = null

        fun getInstance(): ShTrendWordRepository {
            return instance ?: synchronized(this) {
                instance ?: ShTrendWordRepository().also { instance = it }
            }
        }
    }


    override fun isDownloadableImageAvailable(): Boolean {
        return false
    }

    /**
     * Returns the last update time of the cached TrendWordListResponse data.
     *
     * @return The last update time of the cached data in milliseconds.
     */
    override fun getCacheUpdateTime(data: TrendWordListResponse?): Long {
        return data?.updateDate ?: 0L
    }

    /**
     * Returns an instance of TrendWordDbProvider.
     *
     * @return An instance of TrendWordDbProvider.
     */
    override fun provideDb(): TrendWordDbProvider {
        return TrendWordDbProvider()
    }

    /**
     * Creates placeholder data.
     *
     * @return A dummy TrendWordListResponse object.
     */
    override fun provideDummyData(): TrendWordListResponse {
        return TrendWordListResponse()
    }


    /**
     * Checks if the data is empty.
     *
     * @param data The data to be checked.
     * @return `true` if the data is empty, `false` otherwise.
     */
    override fun isDataEmpty(data: TrendWordListResponse?): Boolean {
        // Null data or a null or empty trendWordList both count as empty.
        return (data?.trendWordList.isNullOrEmpty())
    }

    /**
     * Updates the response data with local URLs.
     *
     * @param urlMap Map of local URLs.
     * @param data The TrendWordListResponse response object.
     * @return A new placeholder TrendWordListResponse object.
     */
    override fun updateModelWithLocalUrls(
        urlMap: Map<String, String>,
        data: TrendWordListResponse
    ): TrendWordListResponse {

        return TrendWordListResponse()
    }

    /**
     * Adds local timestamp to the response data.
     *
     * @param response The TrendWordListResponse response object to be updated.
     * @return Updated TrendWordListResponse object with a local timestamp.
     */
    override fun updateWithLocalTimestamp(response: TrendWordListResponse): TrendWordListResponse {
        // Replaces the updateDate with the current time, the moment this data was fetched.
        response.updateDate = System.currentTimeMillis()
        return response
    }

    /**
     * Defines the refresh interval duration for the current page.
     *
     * @return The default refresh interval in milliseconds.
     */
    override fun refreshInterval(): Long {
        // 30 × 60 × 1000 = 1,800,000 ms, i.e. 30 minutes.
        return 30 * 60 * 1000
    }

    /**
     * This overload ignores both arguments and always returns an empty TrendWordListResponse
     * without a network call.
     */
    override suspend fun fetchRemoteData(flag: ConstUtil.Flag, localData: TrendWordListResponse?): TrendWordListResponse {
        return provideDummyData()
    }

    override suspend fun fetchRemoteData(): TrendWordListResponse = suspendCancellableCoroutine { continuation ->
        RingApi.getInstance().getTrendKeywords2(object : LoadListener<TrendWordListResponse> {
            override fun onLoaded(
                serverResponse: TrendWordListResponse?,
                loadStatus: LoadStatus,
                remException: RemException?
            ) {
                // An intermediate load status, a null response or any error all yield an empty
                // TrendWordListResponse, so this suspend call always resumes with a non-null
                // value.
                val response = if (loadStatus.hasMoreCalls() || serverResponse == null || remException != null) {
                    provideDummyData()
                } else {
                    serverResponse
                }
                if (continuation.isActive)
                    continuation.resume(response)
            }
        })
    }

    override fun handleExceptions(
        cacheData: TrendWordListResponse,
        flag: ConstUtil.Flag,
        error: Exception
    ): TrendWordListResponse {
        // Errors are swallowed and the cached data is returned unchanged, whatever the flag.
        return cacheData
    }
}

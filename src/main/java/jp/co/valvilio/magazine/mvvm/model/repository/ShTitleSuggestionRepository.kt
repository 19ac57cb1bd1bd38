package jp.co.valvilio.magazine.mvvm.model.repository

import io.realm.RealmList
import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.mvvm.model.provider.SearchLatestTitlesDbProvider
import jp.co.valvilio.magazine.mvvm.model.response.SearchLatestTitles
import jp.co.valvilio.magazine.provider.LoadListener
import jp.co.valvilio.magazine.provider.LoadListener.LoadStatus
import jp.co.valvilio.magazine.provider.api.RingApi
import jp.co.valvilio.magazine.util.AppLogger
import jp.co.valvilio.magazine.util.ConstUtil
import jp.co.valvilio.magazine.util.NetworkUtil
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

class ShTitleSuggestionRepository :
    BaseRepository<SearchLatestTitles, SearchLatestTitlesDbProvider, RingApi>() {

    companion object {
        @Volatile
        private var instance: ShTitleSuggestionRepository? = null

        fun getInstance(): ShTitleSuggestionRepository {
            return instance ?: synchronized(this) {
                instance ?: ShTitleSuggestionRepository().also { instance = it }
            }
        }
    }

    /**
     * Indicates whether downloadable image is available or not.
     *
     * @return `true` if downloadable image is available, `false` otherwise.
     */
    override fun isDownloadableImageAvailable(): Boolean {
        return true
    }

    /**
     * Returns the last update time of the cached SearchLatestTitles data.
     *
     * @return The last update time of the cached data in milliseconds.
     */
    override fun getCacheUpdateTime(data: SearchLatestTitles?): Long {
        return data?.updateDate ?: 0L
    }

    /**
     * Returns an instance of SearchLatestTitlesDbProvider.
     *
     * @return An instance of SearchLatestTitlesDbProvider.
     */
    override fun provideDb(): SearchLatestTitlesDbProvider {
        return SearchLatestTitlesDbProvider()
    }

    /**
     * Creates placeholder data.
     *
     * @return A dummy SearchLatestTitles object.
     */
    override fun provideDummyData(): SearchLatestTitles {
        return SearchLatestTitles("1", RealmList())
    }

    /**
     * Checks if the data is empty.
     *
     * @param data The data to be checked.
     * @return Always `false`.
     */
    override fun isDataEmpty(data: SearchLatestTitles?): Boolean {
        return false
    }

    /**
     * Updates the response data with local URLs.
     *
     * @param urlMap Map of local URLs.
     * @param data The SearchLatestTitles response object.
     * @return A new placeholder SearchLatestTitles object.
     */
    override fun updateModelWithLocalUrls(
        urlMap: Map<String, String>,
        data: SearchLatestTitles
    ): SearchLatestTitles {

        //have to handle here.
        return SearchLatestTitles("1", RealmList())
    }

    /**
     * Adds local timestamp to the response data.
     *
     * @param response The SearchLatestTitles response object to be updated.
     * @return Updated SearchLatestTitles object with a local timestamp.
     */
    override fun updateWithLocalTimestamp(response: SearchLatestTitles): SearchLatestTitles {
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
        // 5 × 60 × 1000 = 300,000 ms.
        return 5 * 60 * 1000 // 5 minutes
    }

    /**
     * Returns the cached data, refreshing it from the server first when the network is
     * available and the cache is empty or expired, or when a web service load is requested.
     */
    override suspend fun getData(flag: ConstUtil.Flag): SearchLatestTitles {
        // The cache is read first so it can be returned unchanged when the network is down or the
        // refresh is skipped.
        var data = getCacheData()
        // && binds tighter than ||, so offline always returns the cache; online, the cache is
        // returned only when the flag is not FLAG_WEBSERVICE, data is not empty and the cache is
        // not expired. isDataEmpty is always false here, so expiry and the flag decide.
        if (!NetworkUtil.getInstance().isConnected() ||
            flag != ConstUtil.Flag.FLAG_WEBSERVICE && !isDataEmpty(data) && !isCacheExpired(data)
        ) {
            return data
        }
        try {
            // The cache is re-read after saving so the returned value is what the database now
            // holds.
            saveDataToCache(fetchRemoteData(flag, data))
            data = getCacheData()
            AppLogger.log("${this::class.simpleName} - Data Synchronization Started: Retrieving Remote Data for Local Update")
        } catch (e: Exception) {
            // On failure data still holds the cache read at the start, and that is what is
            // returned; the result of handleExceptions is not used.
            handleExceptions(data, flag, e)
        }
        return data
    }

    /**
     * Retrieves the latest search titles from the server.
     *
     * @param localResponse Locally cached titles.
     * @return Remote data representing the latest search titles.
     */
    override suspend fun fetchRemoteData(
        flag: ConstUtil.Flag,
        localResponse: SearchLatestTitles?
    ): SearchLatestTitles = suspendCancellableCoroutine { continuation ->
        RingApi.getInstance().getSearchLatestIssues(object : LoadListener<SearchLatestTitles> {
            override fun onLoaded(
                serverResponse: SearchLatestTitles?,
                loadStatus: LoadStatus,
                remException: RemException?
            ) {
                // The continuation is resumed with the response, or with an exception when
                // serverResponse is null.
                if (continuation.isActive) {
                    serverResponse?.let { response ->
                        continuation.resume(response)
                    } ?: continuation.resumeWithException(
                        IllegalStateException("Latest titles response is null: $loadStatus")
                    )
                }
            }
        })
    }
}

package jp.co.valvilio.magazine.mvvm.model.repository

import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.mvvm.model.provider.HomeContentDbProvider
import jp.co.valvilio.magazine.mvvm.model.response.HomeContentResponse
import jp.co.valvilio.magazine.provider.LoadListener
import jp.co.valvilio.magazine.provider.api.RingApi
import jp.co.valvilio.magazine.util.ConstUtil
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Singleton repository for the home content; supplies the remote fetch, cache timing and fallback
 * rules the base repository uses.
 */
class HomeContentRepository : BaseRepository<HomeContentResponse, HomeContentDbProvider, RingApi>() {

    override suspend fun fetchRemoteData(
        flag: ConstUtil.Flag,
        localResponse: HomeContentResponse?
    ): HomeContentResponse =
        suspendCancellableCoroutine { continuation ->
            RingApi.getInstance().getHomeContent2(object : LoadListener<HomeContentResponse> {
                override fun onLoaded(
                    response: HomeContentResponse?,
                    flags: LoadListener.LoadStatus,
                    exception: RemException?
                ) {
                    val result = when {
                        // An intermediate status, a null response or any exception all count as a failed
                        // fetch, even if a response came with them.
                        flags.hasMoreCalls() || response == null || exception != null -> {
                            // No usable remote data: fall back to the local data, or the dummy data without it
                            localResponse ?: ConstUtil.createHomeContentResponse()
                        }
                        // Remote list is empty and there is no local list to show
                        response.homeContentList.isEmpty() &&
                            (localResponse == null || localResponse.homeContentList.isEmpty()) -> {
                            ConstUtil.createHomeContentResponse()
                        }

                        // Remote list is empty: keep the local data
                        response.homeContentList.isEmpty() && localResponse != null -> localResponse
                        else -> response
                    }

                    // The listener may call back after the caller was cancelled, or more than
                    // once; resuming only while active avoids resuming a finished continuation.
                    if (continuation.isActive) {
                        continuation.resume(result)
                    }
                }
            })
        }

    override fun updateWithLocalTimestamp(remoteResponse: HomeContentResponse): HomeContentResponse {
        // Replaces the response's update date with the current time, so it holds the local fetch
        // time.
        remoteResponse.updateDate = System.currentTimeMillis()
        return remoteResponse
    }

    override fun getCacheUpdateTime(response: HomeContentResponse?): Long {
        // No response gives 0, so the cache is treated as never updated.
        return response?.updateDate ?: 0L
    }

    override fun refreshInterval(): Long {
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
        return 86400000L
    }

    override fun handleExceptions(
        cacheData: HomeContentResponse,
        flag: ConstUtil.Flag,
        error: Exception
    ): HomeContentResponse {
        // No special handling: the cached data is returned as is.
        return cacheData
    }

    override fun provideDummyData(): HomeContentResponse {
        return ConstUtil.createHomeContentResponse()
    }

    override fun isDownloadableImageAvailable(): Boolean {
        // Home content has no images to download, so the URL mapping below is not expected to
        // apply.
        return false
    }

    override fun isDataEmpty(response: HomeContentResponse?): Boolean {
        // A null response or a null list counts as empty.
        return response?.homeContentList?.isEmpty() ?: true
    }

    override fun provideDb(): HomeContentDbProvider {
        return HomeContentDbProvider()
    }

    override fun updateModelWithLocalUrls(
        remoteToLocalUrlMap: Map<String, String>,
        remoteData: HomeContentResponse
    ): HomeContentResponse {
        // Returns a new empty response; the map and the remote data are ignored.
        return HomeContentResponse()
    }

    companion object {
        @Volatile
        private var instance: HomeContentRepository? = null

        fun getInstance(): HomeContentRepository {
            // Double-checked locking: the volatile read skips the lock once the instance exists,
            // and the second check inside the lock stops two threads creating two instances.
            return instance ?: synchronized(this) {
                instance ?: HomeContentRepository().also { instance = it }
            }
        }
    }
}

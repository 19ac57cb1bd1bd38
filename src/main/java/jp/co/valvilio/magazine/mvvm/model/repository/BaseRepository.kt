package jp.co.valvilio.magazine.mvvm.model.repository

import io.realm.RealmObject
import jp.co.valvilio.magazine.mvvm.model.provider.BaseDbProvider
import jp.co.valvilio.magazine.util.AppLogger
import jp.co.valvilio.magazine.util.ConstUtil.Flag
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.withContext

/**
 * Generic base class used to retrieve data [T] from both the network and local cache (Realm).
 * It Contains common logic to communicate between the data source and the BaseViewModel.
 */
abstract class BaseRepository<T, R : BaseDbProvider<T>, P> where T : RealmObject {

    open suspend fun getData(flag: Flag = Flag.FLAG_CACHE): T {
        // Retrieve local data from Realm
        var localData = getCacheData()

        // A refresh is forced by the flag, by empty local data, or by stale data; otherwise the
        // cache is returned without any network call.
        return if (flag == Flag.FLAG_WEBSERVICE
            || isDataEmpty(localData)
            || isCacheExpired(localData)
        ) {
            try {
                val remoteData = fetchRemoteData(flag, localData)

                // Cache it
                saveDataToCache(remoteData)

                // Retrieve cached data from Realm
                localData = getCacheData()

                AppLogger.log(
                    this::class.simpleName + " - Data Synchronization Started: Retrieving Remote Data for Local Update"
                )
                localData
            } catch (e: Exception) {
                // On any failure the existing local data, possibly the dummy object, is returned;
                // the value from handleExceptions is discarded, so an override cannot change what
                // the caller gets.
                handleExceptions(localData, flag, e)
                localData
            }
        } else {
            localData
        }
    }

    abstract fun updateModelWithLocalUrls(urlMap: Map<String, String>, data: T): T

    /**
     * Checks if the cached data requires a refresh based on its age:
     * If the cached response is older than the defined refresh interval, the data is marked as expired.
     *
     * @param data cached data stored in Realm
     * @return true if the data needs to be updated, false if it is still valid.
     */
    fun isCacheExpired(data: T?): Boolean {
        // Expired once stored time plus interval falls before now; e.g. stored 1_000_000 with
        // interval 60_000 expires after 1_060_000 ms. A huge interval can overflow the Long sum to
        // negative and mark data expired.
        return getCacheUpdateTime(data) + refreshInterval() < System.currentTimeMillis()
    }

    /**
     * Saves a copy of the data to the local device (Realm).
     *
     * Images are preloaded first when [isDownloadableImageAvailable] is enabled.
     *
     * @param remoteData remote data to be cached.
     */
    suspend fun saveDataToCache(remoteData: T) {
        withContext(Dispatchers.IO) {
            // Preload images if feature available on the client
            if(isDownloadableImageAvailable()){
                // Images are saved before the timestamp is stamped and the record written, so the
                // stored data exists only after its images have been handled.
                saveImagesToTheDeviceInternalStorage(remoteData)
            }

            // Stamp [T] with the local update time
            val updatedDataWithNewTimestamp = updateWithLocalTimestamp(remoteData)

            // Save locally
            provideDb().saveResponse(updatedDataWithNewTimestamp)
        }
    }

    /**
     * Fetches the newest data from the remote source (network).
     * By default it just retrieves the cached data.
     * @return the newly fetch remote data.
     */
    open suspend fun fetchRemoteData(): T {
        return getCacheData()
    }

    /**
     * Fetches the newest data from the remote source (network).
     *
     * @param localData the existing local data.
     * @return the newly fetched remote data.
     */
    abstract suspend fun fetchRemoteData(flag: Flag, localData: T?): T

    /**
     * @return data from the local cache (Realm) or a dummy data object when no cached data exists.
     */
    suspend fun getCacheData(): T {
        return withContext(Dispatchers.IO) {
            // Never returns null: with nothing stored, the dummy object is used, which isDataEmpty
            // is expected to treat as empty so a fetch follows.
            provideDb().response
                ?: provideDummyData()
        }
    }

    /**
     * Provides a dummy empty object of type [T] when no cached data is available.
     *
     * @return an empty representation of the data model [T].
     */
    abstract fun provideDummyData(): T

    /**
     * @return the local database provider used to save and retrieve data from Realm.
     */
    abstract fun provideDb(): R

    /**
     * Checks if the provided data object is empty.
     *
     * @param data the data object to check.
     * @return true if the data is considered empty, false otherwise.
     */
    abstract  fun isDataEmpty(data: T?): Boolean

    /**
     * Is the duration (in milliseconds) before the data is considered stale.
     *
     * This policy defines how often the local data should be synchronized with the remote source.
     *
     * @return expiration duration in milliseconds.
     */
    abstract  fun refreshInterval(): Long

    /**
     * @return the timestamp in milliseconds when the cached data was last updated:
     * This is primarily used to compare the cache age against the [refreshInterval].
     *
     * @param data current local data (cached data)
     * @return the update timestamp in milliseconds.
     */
    abstract fun getCacheUpdateTime(data: T?): Long

    /**
     * Updates [T] with the local update timestamp before it is saved.
     * @param response the data to be saved
     * @return updated T with the new timestamp
     **/
    abstract fun updateWithLocalTimestamp(response: T): T

    /**
     * Updates the local cache (Realm) with the newest data from the endpoint
     * And provides a Flow as a reactive data source, allowing the UI to update automatically
     * whenever the data changes in Realm.
     */
    open fun getDataWithListener(flag: Flag = Flag.FLAG_CACHE): Flow<Any> = callbackFlow {
        // Retrieve local data from Realm
        val localData = getCacheData()

        if(
            (flag == Flag.FLAG_WEBSERVICE
                    || isDataEmpty(localData)
                    || isCacheExpired(localData)
                    )
        ) {
            try {
                // This calls the no-argument overload, which by default just re-reads the cache,
                // unlike getData which calls the flag-aware fetch; a subclass must override it for
                // real network data here.
                val remoteData = fetchRemoteData()

                // Cache it
                saveDataToCache(remoteData)

                AppLogger.log(
                    this::class.simpleName + " - Data Synchronization Started: Retrieving Remote Data for Local Update"
                )
            } catch (e: Exception) {
                // The return value is ignored; the flow still falls through to observing Realm, so
                // the collector receives cached values even after a failed fetch.
                handleExceptions(localData, flag, e)
            }
        }

        // Open a stream to observe Realm changes
        provideDb().getResponseListener().collect { value ->
            trySend(value) // Forward each change to the collector
        }

        // Stop listening when the coroutine is closed
        awaitClose {  }
    }

    /**
     * Handles failures when fetching from the network.
     *
     * @param cacheData current local data (cached data).
     * @param flag the data fetch strategy flag.
     * @param error the exception thrown during the network call.
     */
    open fun handleExceptions(cacheData: T, flag: Flag, error: Exception): T {
        // By default the error is swallowed and the cached data is kept.
        return cacheData
    }

    /**
     * @return TRUE to enable local device caching of images
     */
    abstract fun isDownloadableImageAvailable(): Boolean

    /**
     * Is the entry point for caching visual assets locally on the device.
     * Does nothing by default.
     */
    open suspend fun saveImagesToTheDeviceInternalStorage(remoteData: T){

    }
}

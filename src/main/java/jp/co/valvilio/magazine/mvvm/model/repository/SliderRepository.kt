/*
 * Supplies slider data to the shared base repository. It fetches the list through RingApi, keeps
 * only entries whose optional start and end time window contains the current moment, and sorts
 * them by position. When the fetch fails or nothing is left after filtering, it falls back to the
 * cached or built-in response. The other hooks stamp responses with a local update time, download
 * every image into a private "slider" directory after clearing it, and swap remote image URLs for
 * local paths from a supplied map. BaseRepository decides when each hook runs, and getInstance
 * lazily creates one shared instance.
 */
package jp.co.valvilio.magazine.mvvm.model.repository

import android.content.Context
import io.realm.RealmList
import jp.co.valvilio.magazine.MagazineApplication
import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.mvvm.model.Slider
import jp.co.valvilio.magazine.mvvm.model.SliderResponse
import jp.co.valvilio.magazine.mvvm.model.provider.SliderDbProvider
import jp.co.valvilio.magazine.provider.LoadListener
import jp.co.valvilio.magazine.provider.api.RingApi
import jp.co.valvilio.magazine.util.AppLogger
import jp.co.valvilio.magazine.util.ConstUtil
import jp.co.valvilio.magazine.util.DisplayTextUtil
import jp.co.valvilio.magazine.util.NetworkUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL
import java.util.Date

open class SliderRepository : BaseRepository<SliderResponse, SliderDbProvider, RingApi>() {

    companion object {
        @Volatile
        private var instance: SliderRepository? = null

        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists, and
         * the second check inside synchronized stops two racing threads from each creating one.
         */
        fun getInstance(): SliderRepository =
            instance ?: synchronized(this) {
                instance ?: SliderRepository().also { instance = it }
            }
    }

    override fun provideDb(): SliderDbProvider {
        return SliderDbProvider()
    }

    override suspend fun fetchRemoteData(
        flag: ConstUtil.Flag,
        localResponse: SliderResponse?
    ): SliderResponse {
        // Turns the listener callback into a suspend call, so the caller receives the chosen
        // response as the function's return value.
        return suspendCancellableCoroutine { continuation ->
            RingApi.getInstance().getSlider2(object : LoadListener<SliderResponse> {
                override fun onLoaded(data: SliderResponse?, status: LoadListener.LoadStatus, error: RemException?) {
                    // An intermediate status, missing data or any error falls back to the cached response,
                    // or to the built-in response when nothing is cached, so the caller always
                    // gets a value.
                    if (status.hasMoreCalls() || data == null || error != null) {
                        continuation.resumeWith(Result.success(localResponse ?: ConstUtil.createSliderResponse()))
                        return
                    }
                    val filteredData = filterDataBeforeSaving(data)
                    // Example: if filtering leaves no sliders and the cache is null or empty, the
                    // built-in response is used. If the cache has sliders, the cached response is
                    // kept. Otherwise the filtered data wins. The !! below holds because
                    // isNullOrEmpty is true for a null cache, so the first branch has already
                    // taken that case.
                    val result = when {
                        filteredData.sliderList.isEmpty() && localResponse?.sliderList.isNullOrEmpty() ->
                            ConstUtil.createSliderResponse()
                        filteredData.sliderList.isEmpty() -> localResponse!!
                        else -> filteredData
                    }
                    // A coroutine cancelled while the request was running is not resumed.
                    if (continuation.isActive) {
                        continuation.resumeWith(Result.success(result))
                    }
                }
            })
        }
    }

    override fun provideDummyData(): SliderResponse {
        return ConstUtil.createSliderResponse()
    }

    /**
     * A null response counts as empty.
     */
    override fun isDataEmpty(data: SliderResponse?) = data?.sliderList?.isEmpty() ?: true

    override fun getCacheUpdateTime(data: SliderResponse?): Long {
        return data?.updateDate ?: 0
    }

    override fun updateWithLocalTimestamp(remoteResponse: SliderResponse): SliderResponse {
        // update the updateDate
        remoteResponse.updateDate = System.currentTimeMillis()

        return remoteResponse
    }

    /**
     * Mutates and returns the same object. A slider whose imageUrl is a key in the map gets the
     * mapped local path, and any other slider keeps its remote URL.
     */
    override fun updateModelWithLocalUrls(
        remoteToLocalUrlMap: Map<String, String>,
        remoteResponse: SliderResponse
    ): SliderResponse {
        remoteResponse.sliderList.forEach {
            val filePath = remoteToLocalUrlMap[it.imageUrl] ?: it.imageUrl
            it.imageUrl = filePath
        }
        return remoteResponse
    }

    /**
     * Builds a new response instead of changing the input, and carries over the input's
     * updateDate.
     */
    fun filterDataBeforeSaving(remoteResponse: SliderResponse): SliderResponse {
        val currentDateTime = Date(System.currentTimeMillis())
        val formatter = DisplayTextUtil.getLongDateFormat()
        val sliderResponse = SliderResponse(sliderList = run {
            val filteredList = remoteResponse.sliderList.filter { slider ->
                val datePattern = Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")
                // A date string that does not match the digit pattern is treated as if the bound
                // were absent, so a malformed date never rejects a slider on its own.
                val startDate = slider.startDate?.takeIf { datePattern.matches(it) }?.let {
                    formatter.parse(it)
                }

                val endDate = slider.endDate?.takeIf { datePattern.matches(it) }?.let {
                    formatter.parse(it)
                }

                when {
                    startDate == null && endDate == null -> true
                    startDate != null && endDate == null -> currentDateTime >= startDate
                    startDate == null && endDate != null -> currentDateTime <= endDate
                    else -> startDate != null && endDate != null &&
                        currentDateTime >= startDate && currentDateTime <= endDate
                }
            }

            // Sort the slider list by position before adding to RealmList
            val sortedSliderList = filteredList.sortedBy { it.position }
            RealmList<Slider>().apply {
                addAll(sortedSliderList)
            }
        }, updateDate = remoteResponse.updateDate)

        return sliderResponse
    }

    override fun refreshInterval(): Long {
        // 10 * 60 * 1000 = 600,000 ms, which is ten minutes.
        return 10 * 60 * 1000L
    }

    override suspend fun saveImagesToTheDeviceInternalStorage(remoteData: SliderResponse) {
        // Returning before the directory is cleared leaves the previously saved images in place
        // while offline.
        if (!NetworkUtil.getInstance().isConnected) {
            return
        }
        withContext(Dispatchers.IO) {
            val sliderImagesDirectory =
                MagazineApplication.getAppContext().getDir("slider", Context.MODE_PRIVATE)
            // Every previously saved file is deleted first, so only images from the current list
            // remain. A missing directory is created instead.
            if (sliderImagesDirectory.exists()) {
                sliderImagesDirectory.listFiles()?.forEach { file ->
                    file.delete()
                }
            } else {
                sliderImagesDirectory.mkdirs()
            }

            val filteredSliderList = remoteData.sliderList

            for (slider in filteredSliderList) {
                // A failing download is logged and the loop continues with the remaining sliders.
                try {
                    val imageUrl = slider.imageUrl
                    // The file name is the URL text after the last '/'. For example,
                    // ".../img/a.png" gives "a.png".
                    val imageFileName = imageUrl.substring(imageUrl.lastIndexOf('/') + 1)
                    val inputStream: InputStream = URL(imageUrl).openStream()
                    val file = File(sliderImagesDirectory, imageFileName)
                    AppLogger.debug("Slider: Deleting the old image: $imageUrl")
                    AppLogger.debug("Slider: Saving new image: $imageUrl")

                    inputStream.use { input ->
                        FileOutputStream(file).use { output ->
                            input.copyTo(output)
                        }
                    }
                } catch (e: Exception) {
                    AppLogger.error("An error occurred on this image: ${slider.imageUrl}\nException: $e")
                }
            }
        }
    }

    /**
     * Always true, so the base repository treats slider images as downloadable.
     */
    override fun isDownloadableImageAvailable() = true
}

/*
 * Loads the page ranking for one category through NetworkDbLoader, which PageRankingLoader feeds
 * with a local database read and write, a RingApi fetch, and tests for emptiness and expiry. A
 * network result reaches the listener through PageRankingCallback, which builds a PageRanking
 * stamped with the current time, so the one-hour expiry counts from the fetch. Each provider is
 * opened and closed within a single call.
 */
package app.home

import android.text.format.DateUtils
import app.api.response.PageRankingResponse
import app.api2.HomePageRankingHolder
import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.model.db.PageRanking
import jp.co.valvilio.magazine.model.db.PageRankingItem
import jp.co.valvilio.magazine.provider.DataDispatcher
import jp.co.valvilio.magazine.provider.LoadListener
import jp.co.valvilio.magazine.provider.api.RingApi
import jp.co.valvilio.magazine.provider.db.PageRankingProvider
import retrofit.RetrofitError

object PageRankingCache {
    /**
     * One hour is 3,600,000 ms, which fits in an Int.
     */
    private val cacheDuration = DateUtils.HOUR_IN_MILLIS.toInt()

    fun loadRanking(category: String, listener: LoadListener<PageRanking>) {
        // Each call builds a new loader, so no load state is shared between calls.
        PageRankingLoader(listener, category).execute()
    }

    fun getCacheDuration() = cacheDuration

    class PageRankingLoader(listener: LoadListener<PageRanking>, private val category: String) : NetworkDbLoader<PageRanking>(listener, DataDispatcher.Strategy.DISPATCH_ALL_CALLS_WITH_FILTER) {

        override fun loadFromCache(): PageRanking? {
            val provider = PageRankingProvider()
            val ranking = provider.getRankingByCategory(category)
            provider.close()

            return ranking
        }

        override fun saveToCache(data: PageRanking) {
            val provider = PageRankingProvider()
            provider.saveRanking(data)
            provider.close()
        }

        override fun fetchRemote(listener: LoadListener<PageRanking>) {
            RingApi.getInstance().getPageRanking2(category, PageRankingCallback(category, listener))
        }

        override fun isEmpty(data: PageRanking?): Boolean {
            // A missing ranking counts as empty, and so does a stored ranking with no items.
            return data == null || data.isEmpty()
        }

        override fun isExpired(dbData: PageRanking): Boolean {
            // Example: a ranking updated at T expires once the clock passes T + 3,600,000 ms, and
            // at exactly that time it is still valid.
            val expireTime = dbData.updatedDate + getCacheDuration()
            return expireTime < System.currentTimeMillis()
        }

        class PageRankingCallback(private val category: String, private val listener: LoadListener<PageRanking>) : HomePageRankingHolder.RankingCallback {

            override fun onSuccess(pageRankingResponse: PageRankingResponse) {
                val ranking = PageRanking()
                // A missing period leaves start and end null, and missing pages leave the item
                // list empty instead of failing.
                ranking.start = pageRankingResponse.period?.start
                ranking.end = pageRankingResponse.period?.end

                pageRankingResponse.pages?.forEach {
                    ranking.items.add(PageRankingItem(it))
                }
                ranking.category = category
                ranking.updatedDate = System.currentTimeMillis()
                listener.onLoaded(ranking, LoadListener.LoadStatus.NETWORK, null)
            }

            override fun onError(error: RetrofitError) {
                listener.onLoaded(null,
                        LoadListener.LoadStatus.NETWORK,
                        RemException.fromRetrofitError(error))
            }
        }
    }
}

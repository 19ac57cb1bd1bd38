/*
 * Exposes the "all" page ranking as a Flow. It loads the ranking through PageRankingCache, fetches
 * the issues for the ranked items' issue ids, and emits the combined PageRankingInfo list built
 * from both. The flow stays open until the collector cancels it.
 */
package jp.co.valvilio.magazine.mvvm.model.repository

import app.home.PageRankingCache
import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.model.PageRankingInfo
import jp.co.valvilio.magazine.model.db.PageRanking
import jp.co.valvilio.magazine.provider.ralvavan.IssueProvider
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class TrendingArticleRepository {

    companion object {
        private const val ALL_TEM = "all"
        @Volatile
        private var instance: TrendingArticleRepository? = null

        fun getInstance(): TrendingArticleRepository =
            instance ?: synchronized(this) {
                instance ?: TrendingArticleRepository().also { instance = it }
            }
    }

    suspend fun getDataFromRemoteApi(): Flow<List<PageRankingInfo>> {
        return callbackFlow {
            // If the ranking arrives with null data or null items, nothing is sent and the flow
            // keeps waiting.
            PageRankingCache.loadRanking(
                ALL_TEM
            ) { data: PageRanking?, status, error: RemException? ->
                if (data != null) {
                    // Collecting the ids into a set removes duplicates, so each issue is requested
                    // once.
                    val issueIds =
                        data.items?.map { it.issueId }?.toSet()
                    if (issueIds != null) {
                        IssueProvider.getInstance().fetchIssuesForIds(issueIds.toList()) {
                                issues, _, _ ->
                            val trendingCampaigns = data.items?.let {
                                PageRankingInfo.toList(it, issues)
                            }
                            // trySend does not suspend inside the callback, and the result is
                            // ignored if the channel is already closed.
                            trySend(trendingCampaigns ?: emptyList())
                        }
                    }
                }
            }
            // Keeps the flow open for the callbacks, and nothing needs releasing when it closes.
            awaitClose { }
        }
    }

}

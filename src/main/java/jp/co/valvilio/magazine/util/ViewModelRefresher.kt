/*
 * Drives a pull-to-refresh gesture across a fixed list of view models, asking each known type to
 * reload and throttling repeat calls. Calls share state through the refreshing flag and the
 * timestamp of the last run. A run sets refreshing, and only a call more than ten seconds after
 * the previous run clears it again.
 */
package jp.co.valvilio.magazine.util

import androidx.lifecycle.ViewModel
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ralvavan.framework.utils.net.exceptions.HttpException
import java.io.IOException
import jp.co.valvilio.magazine.mvvm.viewmodel.CategoryIdViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.CmsDataViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.HomeContentViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.LatestIssuesViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.MsInfoViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.MsTargetMagazineViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.PlaningSlotViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.PopularRankingParentViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.RecommendedIssuesViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.SliderViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.TrendingArticleViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.search.ShMySearchViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.search.ShSearchHomeViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.search.ShTrendWordViewModel

class ViewModelRefresher(
    private val swipeRefreshLayout: SwipeRefreshLayout,
    private val viewModels: List<ViewModel>
) {
    private var refreshCount: Int = 0
    private var refreshing: Boolean = false
    private val maxRefreshCount: Int = 1
    private var lastRefreshTime = System.currentTimeMillis()

    fun refresh() {
        // Reset the refresh state once 10 seconds have passed since the last refresh
        if (System.currentTimeMillis() - lastRefreshTime > 10*1000) {
            refreshCount = 0
            refreshing = false
            swipeRefreshLayout.isEnabled = true
        }

        if (refreshCount >= maxRefreshCount) {
            swipeRefreshLayout.isEnabled = true
            return
        }

        // A call while the flag is still set only stops the spinner. For example, a run at 0 s
        // stamps the time, a call at 5 s ends here, and a call at 11 s passes the reset above and
        // runs again.
        if (refreshing == true) {
            swipeRefreshLayout.isRefreshing = false
            return
        }

        swipeRefreshLayout.isRefreshing = true
        refreshing = true

        try {
            // Each view model is matched to its own reload method; CategoryIdViewModel uses
            // refreshAllCategoryData, and any type not listed is only logged, not refreshed.
            viewModels.forEach { m ->
                when (m) {
                    is HomeContentViewModel -> m.refreshData()
                    is SliderViewModel -> m.refreshData()
                    is LatestIssuesViewModel -> m.refreshData()
                    is PlaningSlotViewModel -> m.refreshData()
                    is RecommendedIssuesViewModel -> m.refreshData()
                    is TrendingArticleViewModel -> m.refreshData()
                    is PopularRankingParentViewModel -> m.refreshData()
                    is MsInfoViewModel -> m.refreshData()
                    is MsTargetMagazineViewModel -> m.refreshData()
                    is CategoryIdViewModel -> m.refreshAllCategoryData()
                    is CmsDataViewModel -> m.refreshData()
                    is ShSearchHomeViewModel -> m.refreshData()
                    is ShMySearchViewModel -> m.refreshData()
                    is ShTrendWordViewModel -> m.refreshData()
                    else -> AppLogger.instance.error("An error occurred")
                }
            }
        } catch (e: IOException) {
            // Only IOException and HttpException are caught and logged here. The loop stops at the
            // first one, so later view models in the list are skipped for this run.
            AppLogger.instance.error("An error occurred\nException: $e")
        } catch (e: HttpException) {
            AppLogger.instance.error("An error occurred\nException: $e")
        } finally {
            // Runs even when another exception escapes, so the ten-second window always restarts
            // from the end of this run and the spinner is turned off.
            lastRefreshTime = System.currentTimeMillis()
            swipeRefreshLayout.isRefreshing = false
        }
    }
}

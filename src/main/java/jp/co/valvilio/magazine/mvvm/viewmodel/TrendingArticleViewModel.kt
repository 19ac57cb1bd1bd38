package jp.co.valvilio.magazine.mvvm.viewmodel

import androidx.lifecycle.viewModelScope
import jp.co.valvilio.magazine.model.PageRankingInfo
import jp.co.valvilio.magazine.mvvm.model.repository.TrendingArticleRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TrendingArticleViewModel : BaseViewModel<List<PageRankingInfo>>() {

    private val trendingArticleRepository = TrendingArticleRepository.getInstance()

    /**
     * Each emission of the remote flow is compared with the list already in liveData before it is
     * posted.
     */
    override fun getData() {
        viewModelScope.launch(Dispatchers.IO) {
            trendingArticleRepository.getDataFromRemoteApi().collect { trendingIssues ->

                val oldIssues = liveData.value

                // Lists of different sizes are always posted. The comparison below runs only when
                // the sizes match.
                if (oldIssues != null && oldIssues.size == trendingIssues.size) {

                    var sameContentCount = 0

                    // Matching is by issueId only. For example, old [1,2,3] and new [3,4,5] give a
                    // count of 1, so the new list is posted.
                    trendingIssues.forEach { newIssue ->

                        oldIssues.find {
                            it.issueId == newIssue.issueId
                        }?.let {
                            sameContentCount++
                        }
                    }

                    // Skip publishing only when every new issue is already shown
                    if (sameContentCount == trendingIssues.size) {
                        return@collect
                    }
                }

                liveData.postValue(trendingIssues)
            }
        }
    }

    override fun refreshData() {
        getData()
    }
}

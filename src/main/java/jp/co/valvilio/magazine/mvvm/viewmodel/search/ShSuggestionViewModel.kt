/*
 * Extends the search-history view model with keyword saving and removal and with title
 * suggestions. getAllInputSuggestions fetches the latest titles in an IO coroutine, sorts their
 * latest issues by rank in place, keeps the result in inputSuggestions and posts it to its own
 * live data field. Keyword writes and removals go straight to the repository given to the
 * constructor.
 */
package jp.co.valvilio.magazine.mvvm.viewmodel.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import jp.co.valvilio.magazine.mvvm.model.repository.ShMySearchRepository
import jp.co.valvilio.magazine.mvvm.model.repository.ShTitleSuggestionRepository
import jp.co.valvilio.magazine.mvvm.model.response.SearchLatestTitles
import jp.co.valvilio.magazine.model.MySearchInfo
import jp.co.valvilio.magazine.provider.SearchKeywordType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The superclass is built with its own default repository, not the one passed here, so history
 * loading and closing use that instance.
 */
class ShSuggestionViewModel (
        private val mShMySearchRepository: ShMySearchRepository = ShMySearchRepository.getInstance()
) : ShMySearchViewModel() {

    private val mShTitleSuggestionRepository = ShTitleSuggestionRepository()

    val liveDataSearchLatestTitles = MutableLiveData<SearchLatestTitles?>()

    private var inputSuggestions: SearchLatestTitles? = null

    fun saveOrUpdateKeyword(keyword: String, isRegistered: Boolean) {
        mShMySearchRepository.saveOrUpdateKeyword(keyword, if (isRegistered) {
            SearchKeywordType.REGISTERED
        } else {
            SearchKeywordType.NON_REGISTERED
        })
    }

    fun getAllInputSuggestions() {
        viewModelScope.launch(Dispatchers.IO) {
           inputSuggestions = mShTitleSuggestionRepository.getData()

            inputSuggestions?.latestIssues?.let {
                // Lists with zero or one element are already ordered, so they are not sorted;
                // sortBy reorders the list itself.
                if (it.size > 1) {
                    it.sortBy { it.rank }
                }
            }

            val data = inputSuggestions

            // A null fetch result is still posted, so observers must handle null.
            liveDataSearchLatestTitles.postValue(inputSuggestions)
        }
    }

    override fun refreshData() {
        getData()
    }

    /**
     * Runs synchronously on the calling thread, unlike the coroutine loaders, and returns the
     * repository's list.
     */
    fun removeKeyword(keyword: String, type: SearchKeywordType): List<MySearchInfo> {
        return mShMySearchRepository.removeKeyword(keyword, type)
    }
}

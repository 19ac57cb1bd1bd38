/*
 * A view model that loads favorite issues and reading history from CmsCommonRepository as flows on
 * IO coroutines and remembers every issue id seen. refreshData cancels both loads, clears all
 * state and starts them again. Per-issue CallBacks queued with setCallBackList learn their
 * favorite status when favorites report. The one IDataUpdateCallBacks listener fires only once
 * both loads have reported. Both kinds of callback are invoked on the main dispatcher.
 */
package jp.co.valvilio.magazine.mvvm.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import jp.co.valvilio.magazine.model.FavoriteTitle
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.model.ReadingHistory
import jp.co.valvilio.magazine.mvvm.model.repository.CmsCommonRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CmsDataViewModel : ViewModel() {

    private var dataUpdatedCallBack: IDataUpdateCallBacks? = null

    private val cmsCommonRepository: CmsCommonRepository = CmsCommonRepository()

    private var favoriteIssueList: List<FavoriteTitle>? = null
    var readingHistoryList: List<ReadingHistory>? = null

    var favoriteIssueIds: HashSet<String> = HashSet()
    /**
     * Ids are only ever added during loading, so an item dropped from a later emission stays
     * counted until resetData.
     */
    private var readingIssueIds: HashSet<String> = HashSet()

    /**
     * Queue of per-issue listeners that are answered at the next favorites notification and then
     * dropped.
     */
    private var pendingCallBackList: ArrayList<CallBacks>? = ArrayList()
    private val favoriteIssues = ArrayList<Issue>()

    private var favoriteJob: Job? = null
    private var readingHistoryJob: Job? = null

    private var isReadingHistoryDataUpdated: Boolean = false
    var isFavoriteDataUpdated: Boolean = false
        private set

    private suspend fun notifyToCallbacks() {
        // Copies and empties the queue on the main dispatcher, then answers each entry. A callback
        // added after this waits for a later favorites emission that brings a new id, or for a
        // refresh.
        val callBacks = withContext(Dispatchers.Main) {
            val list = pendingCallBackList?.toList()
            pendingCallBackList?.clear()
            list
        }
        callBacks?.forEach { pendingCallBack ->
            var isFavorite = false
            if (isFavoriteIssue(pendingCallBack.issueId)) {
                isFavorite = true
            }
            withContext(Dispatchers.Main) {
                pendingCallBack.setFavoriteIssueStatus(isFavorite)
            }
        }
    }

    private fun resetData() {
        favoriteIssueIds = HashSet()
        readingHistoryList = null
        favoriteIssueList = null
        pendingCallBackList = ArrayList()
        isFavoriteDataUpdated = false
        isReadingHistoryDataUpdated = false
        readingIssueIds = HashSet()
    }

    fun getNewFavoriteIssuesSize(): Int {
        // Rebuilds the shared favoriteIssues list from the latest favorites, sorted by publication
        // date. getFinalNewFavoriteIssues returns this same list, so call this first.
        favoriteIssues.clear()
        favoriteIssueList?.forEach {
            favoriteIssues.add(it.issue)
        }
        Issue.sortByPublicationDate(favoriteIssues)
        return favoriteIssues.size
    }

    fun getReadingHistoryData(): List<Issue> {
        val issueList = ArrayList<Issue>()
        readingHistoryList?.forEach {
            issueList.add(it.issue)
        }
        return issueList
    }

    fun refreshData() {
        // Stops both running loads before clearing state, then starts both again.
        favoriteJob?.cancel()
        readingHistoryJob?.cancel()
        resetData()
        getFavoriteTileList()
        loadReadingHistoryList()
    }

    private fun loadReadingHistoryList() {
        readingHistoryJob = viewModelScope.launch(Dispatchers.IO) {
            val issuesListLoadFlow = cmsCommonRepository.getReadingHistoryIssues()
            issuesListLoadFlow.collect {
                readingHistoryList = it
                var isNewItemAdded = false
                readingHistoryList?.forEach {
                    if (!isNewItemAdded && !readingIssueIds.contains(it.issueId)) {
                        isNewItemAdded = true
                    }
                    readingIssueIds.add(it.issueId)
                }
                when {
                    isNewItemAdded -> {
                        isReadingHistoryDataUpdated = true
                        notifyToDataUpdateCallbacks()
                    }
                    isReadingHistoryDataUpdated -> {
                    }
                    else -> {
                        isReadingHistoryDataUpdated = true
                        notifyToDataUpdateCallbacks()
                    }
                }
            }
        }
    }

    private fun getFavoriteTileList() {
        favoriteJob = viewModelScope.launch(Dispatchers.IO) {

            // favorites are already loaded
            if (favoriteIssueIds.isNotEmpty()) {
                return@launch
            }

            val tilesLoadFlow = cmsCommonRepository.getFavoriteIssues()
            tilesLoadFlow.collect {
                favoriteIssueList = it
                var isNewItemAdded = false
                favoriteIssueList?.forEach {
                    // The flag records whether any id in this emission was unseen, and every id is
                    // added to the set.
                    if (!isNewItemAdded && !favoriteIssueIds.contains(it.issue.id)) {
                        isNewItemAdded = true
                    }
                    favoriteIssueIds.add(it.issue.id)
                }
                when {
                    isNewItemAdded -> {
                        isFavoriteDataUpdated = true
                        notifyToCallbacks()
                        notifyToDataUpdateCallbacks()
                    }
                    isFavoriteDataUpdated -> {
                    }
                    else -> {
                        isFavoriteDataUpdated = true
                        notifyToCallbacks()
                        notifyToDataUpdateCallbacks()
                    }
                }
            }
        }
    }

    private suspend fun notifyToDataUpdateCallbacks() {
        withContext(Dispatchers.Main) {
            // Both flags must be set, so the listener hears nothing until both loads have reported
            // at least once.
            if (isReadingHistoryDataUpdated && isFavoriteDataUpdated) {
                dataUpdatedCallBack?.readAndFavoriteDataUpdated()
            }
        }
    }

    fun getFinalNewFavoriteIssues(): List<Issue> {
        // Returns the list built by getNewFavoriteIssuesSize, which is empty until that method
        // runs.
        return favoriteIssues
    }

    fun isFavoriteIssue(issueId: String): Boolean {
        // Answers from ids collected so far and returns false before favorites load.
        return favoriteIssueIds.contains(issueId)
    }

    fun setCallBackList(callBacks: CallBacks) {
        pendingCallBackList?.add(callBacks)
    }

    fun setDataUpdateCallBack(callBacks: IDataUpdateCallBacks) {
        dataUpdatedCallBack = callBacks
    }

    interface CallBacks {
        var issueId: String
        fun setFavoriteIssueStatus(isFavorite: Boolean)
    }

    interface IDataUpdateCallBacks {
        fun readAndFavoriteDataUpdated()
    }
}

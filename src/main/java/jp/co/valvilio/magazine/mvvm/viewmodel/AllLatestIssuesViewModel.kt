/*
 * Loads issues one page of 30 at a time, by offset, from a repository, either from the network or
 * from the database. A caller runs one fetch method, which marks the fetch as running, then passes
 * its result to updateDataAndReadyForNextPage, which stores the page and moves the offset forward.
 */
package jp.co.valvilio.magazine.mvvm.viewmodel

import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.mvvm.model.repository.AllLatestIssuesRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class AllLatestIssuesViewModel : BaseLatestIssuesViewModel() {

    private val latestIssuesRepository: AllLatestIssuesRepository = AllLatestIssuesRepository()

    /**
     * Update data and status
     */
    fun updateDataAndReadyForNextPage(issues: List<Issue>) {
        // The offset grows even when the page is empty, so after two full pages it stands at 60
        // and the next fetch asks for rows 60 to 89.
        latestIssues.addAll(issues)
        offSetValue += DEFAULT_LIMIT_AND_OFFSET_VALUE

        // An empty page means the data has run out; callers read this flag to stop asking for more
        // pages.
        if (issues.isEmpty()) {
            // FLAG for finishing the next page
            isDataLoadCompleted = true
        }

        // Cleared only here, so a fetch whose result is never passed in leaves the view model
        // marked as fetching.
        isDataFetching = false
    }

    /**
     * Get all issues in DB, sort by title names
     */
    suspend fun getAllIssuesInDBSortByTitleName(): List<Issue> {
        return withContext(Dispatchers.IO) {
            // The flag is set on the IO dispatcher before the query, so it is true for the whole
            // time the call runs.
            isDataFetching = true

            latestIssuesRepository.getAllIssuesInDBSortByTitleName(
                titleIds = emptyList<String>(),
                limit = DEFAULT_LIMIT_AND_OFFSET_VALUE,
                offSet = offSetValue
            )
        }
    }

    /**
     * Get latest issues, paged by the current offset
     */
    suspend fun getLatestIssueWithLimit(): List<Issue> {
        return withContext(Dispatchers.IO) {
            isDataFetching = true

            latestIssuesRepository.getLatestIssuesWithoutTitleIds(
                limit = DEFAULT_LIMIT_AND_OFFSET_VALUE,
                offSet = offSetValue
            )
        }
    }

    /**
     * Get all latest issues in DB
     */
    suspend fun getLatestIssueWithLimitInDB(): List<Issue> {
        return withContext(Dispatchers.IO) {
            isDataFetching = true

            latestIssuesRepository.getLatestIssuesWithoutTitleIdsInDB(
                limit = DEFAULT_LIMIT_AND_OFFSET_VALUE,
                offSet = offSetValue
            )
        }
    }

    companion object {
        /**
         * This constant is the one used in this class, so pages here hold 30 issues, not the 40
         * set in the base class.
         */
        const val DEFAULT_LIMIT_AND_OFFSET_VALUE = 30
    }
}

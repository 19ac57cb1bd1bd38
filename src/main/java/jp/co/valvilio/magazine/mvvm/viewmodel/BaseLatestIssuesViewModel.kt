/*
 * Keeps shared paging state: the issues loaded so far, the current offset, and flags for a fetch
 * in progress and for no pages left.
 */
package jp.co.valvilio.magazine.mvvm.viewmodel

import jp.co.valvilio.magazine.model.Issue

open class BaseLatestIssuesViewModel : BaseViewModel<List<Issue>>() {

    var isDataFetching = false
    var isDataLoadCompleted = false
    var isSetupDataInitiated = false
    var latestIssues: ArrayList<Issue> = ArrayList()
    var offSetValue = 0
    var titleIdsList: List<String>? = ArrayList()

    companion object {
        const val DEFAULT_LIMIT_AND_OFFSET_VALUE = 40
    }
}

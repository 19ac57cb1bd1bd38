/*
 * Loads magazine issues in the background from kiosk services and hands them to a LoadListener on
 * the main thread. Each loader starts an IO coroutine and creates a fresh remembered list. It then
 * sends one request, either to the CyneZaManager download service or to IssueProvider's cover
 * service, with a callback attached. Each non-null callback result passes through a gate
 * (dispatchNew* or mergeIssueList). The gate stores the first result in that list and skips later
 * results that are empty or match it by id. Results that get through are moved to the main thread
 * by runOnMainThread and delivered by a DataDispatcher using DISPATCH_ALL_CALLS_WITH_FILTER.
 */
@file:JvmName("IssueLoader")

package jp.co.valvilio.magazine.provider.ralvavan

import android.os.Looper
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk
import com.ralvavan.utils.service.error.ConnectionError
import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.provider.DataDispatcher
import jp.co.valvilio.magazine.provider.LoadListener
import jp.co.valvilio.magazine.util.IssueListUtil
import jp.co.valvilio.magazine.util.NetworkUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.cyneza.CyneZaManager

/**
 * Requests issues by id from the download service and sends each non-null result through
 * mergeIssueList, which converts IssueKiosk to Issue before dispatching. A null result never
 * reaches the listener, even when a connection error comes with it.
 */
internal fun loadIssuesByIds(issueIds: List<String>, listener: LoadListener<List<Issue>>) {
    // A new CoroutineScope is created on every call, and nothing in this code keeps or cancels it.
    CoroutineScope(Dispatchers.IO).launch {
        val issuesOldList = ArrayList<Issue>()
        // The download service is looked up again on the IO thread for each request.
        val issueKioskRequest = CyneZaManager.getInstance().getKioskKitFactory().getDownloadService()
        // The callback's dataSource is passed on as the flags argument of the gate. issuesOldList
        // is captured here, so repeated callbacks for this one request are compared against the
        // same list.
        issueKioskRequest.getIssuesByIds(issueIds, 259) { issueKiosks, dataSource, connectionError ->
            if (issueKiosks != null) {
                mergeIssueList(issueKiosks, issuesOldList, dataSource, connectionError, listener)
            }
        }
    }
}

/**
 * Makes the same request with the same flag value 259 as loadIssuesByIds, so its listener sees the
 * same sequence of results.
 */
internal fun loadIssueListByIds(issueIds: List<String>, listener: LoadListener<List<Issue>>) {
    CoroutineScope(Dispatchers.IO).launch {
        val issuesOldList = ArrayList<Issue>()
        val issueKioskRequest = CyneZaManager.getInstance().getKioskKitFactory().getDownloadService()
        issueKioskRequest.getIssuesByIds(issueIds, 259) { issueKiosks, dataSource, connectionError ->
            if (issueKiosks != null) {
                mergeIssueList(issueKiosks, issuesOldList, dataSource, connectionError, listener)
            }
        }
    }
}

/**
 * Same request, flag value and merge path as loadIssuesByIds.
 */
internal fun loadIssuesForIds(issueIds: List<String>, listener: LoadListener<List<Issue>>) {
    CoroutineScope(Dispatchers.IO).launch {
        val issuesOldList = ArrayList<Issue>()
        val issueKioskRequest = CyneZaManager.getInstance().getKioskKitFactory().getDownloadService()
        issueKioskRequest.getIssuesByIds(issueIds, 259) { issueKiosks, dataSource, connectionError ->
            if (issueKiosks != null) {
                mergeIssueList(issueKiosks, issuesOldList, dataSource, connectionError, listener)
            }
        }
    }
}

/**
 * Same request, flag value and merge path as loadIssuesByIds.
 */
internal fun loadIssuesWithIds(issueIds: List<String>, listener: LoadListener<List<Issue>>) {
    CoroutineScope(Dispatchers.IO).launch {
        val issuesOldList = ArrayList<Issue>()
        val issueKioskRequest = CyneZaManager.getInstance().getKioskKitFactory().getDownloadService()
        issueKioskRequest.getIssuesByIds(issueIds, 259) { issueKiosks, dataSource, connectionError ->
            if (issueKiosks != null) {
                mergeIssueList(issueKiosks, issuesOldList, dataSource, connectionError, listener)
            }
        }
    }
}

/**
 * Differs from the id loaders above only in passing flag value 2 to getIssuesByIds instead of 259.
 */
internal fun loadOnlineIssuesByIds(issueIds: List<String>, listener: LoadListener<List<Issue>>) {
    CoroutineScope(Dispatchers.IO).launch {
        val issuesOldList = ArrayList<Issue>()
        val issueKioskRequest = CyneZaManager.getInstance().getKioskKitFactory().getDownloadService()
        issueKioskRequest.getIssuesByIds(issueIds, 2) { issueKiosks, dataSource, connectionError ->
            if (issueKiosks != null) {
                mergeIssueList(issueKiosks, issuesOldList, dataSource, connectionError, listener)
            }
        }
    }
}

// Same size and every new issue id also present in the old list.
private fun isSameIssueSet(issuesList: List<Issue>, issuesOldList: List<Issue>): Boolean =
    issuesOldList.size == issuesList.size &&
        issuesList.isNotEmpty() &&
        issuesList.all { newIssue -> issuesOldList.isNotEmpty() && issuesOldList.any { oldIssue -> oldIssue.id == newIssue.id } }

// Same size and every new issue id also present in the old list.
private fun isSameKioskIssueSet(issuesList: List<IssueKiosk>, issuesOldList: List<IssueKiosk>): Boolean =
    issuesOldList.size == issuesList.size &&
        issuesList.isNotEmpty() &&
        issuesList.all { newIssue -> issuesOldList.isNotEmpty() && issuesOldList.any { oldIssue -> oldIssue.id == newIssue.id } }

/**
 * When the caller is already on the main looper, postData runs synchronously, so the listener is
 * notified before this returns. Otherwise it is posted through Dispatchers.Main and this returns
 * at once.
 */
private fun runOnMainThread(postData: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        postData()
    } else {
        CoroutineScope(Dispatchers.Main).launch {
            postData()
        }
    }
}

/**
 * Fetches the issues of one title through getTitleIssues and then follows the same mergeIssueList
 * path as the id loaders.
 */
internal fun loadIssuesByTitle(titleId: String, listener: LoadListener<List<Issue>>) {
    CoroutineScope(Dispatchers.IO).launch {
        val issuesOldList = ArrayList<Issue>()
        val issueKioskRequest = CyneZaManager.getInstance().getKioskKitFactory().getDownloadService()
        issueKioskRequest.getTitleIssues(titleId, 259) { issueKiosks, dataSource, connectionError ->
            if (issueKiosks != null) {
                mergeIssueList(issueKiosks, issuesOldList, dataSource, connectionError, listener)
            }
        }
    }
}

/**
 * Pages through the issues of several titles with fetchIssueList, passing limit and offset through
 * unchanged. Results go to dispatchNewIssueListKiosk, so the gate compares IssueKiosk ids rather
 * than converted Issue ids.
 */
internal fun loadIssuesByTitleIds(titleIds: List<String>, listener: LoadListener<List<Issue>>, limit: Int, offset: Int) {
    CoroutineScope(Dispatchers.IO).launch {
        val issuesOldList = ArrayList<IssueKiosk>()
        val issueKioskRequest = CyneZaManager.getInstance().getKioskKitFactory().getDownloadService()
        issueKioskRequest.fetchIssueList(titleIds, limit, offset, null, true, 1, 1) { issueKiosks, dataSource, connectionError ->
            if (issueKiosks != null) {
                dispatchNewIssueListKiosk(issueKiosks, issuesOldList, dataSource, connectionError, listener)
            }
        }
    }
}

/**
 * The offset is fixed at -1, and numberOfIssuesByTitle fills the argument position where the other
 * fetchIssues calls pass 1.
 */
internal fun loadIssuesByTitleIdsLimited(titleIds: List<String>, listener: LoadListener<List<Issue>>, limit: Int, numberOfIssuesByTitle: Int) {
    CoroutineScope(Dispatchers.IO).launch {
        val issuesOldList = ArrayList<IssueKiosk>()
        val issueKioskRequest = CyneZaManager.getInstance().getKioskKitFactory().getDownloadService()
        issueKioskRequest.fetchIssues(titleIds, limit, -1, null, true, numberOfIssuesByTitle, 259) { issueKiosks, dataSource, connectionError ->
            if (issueKiosks != null) {
                dispatchNewIssueListKiosk(issueKiosks, issuesOldList, dataSource, connectionError, listener)
            }
        }
    }
}

/**
 * Same fetchIssues call as loadIssuesByTitleIdsLimited, but with -1 as the limit and 1 in the
 * per-title position.
 */
internal fun loadIssuesForTitles(titleIds: List<String>, listener: LoadListener<List<Issue>>) {
    CoroutineScope(Dispatchers.IO).launch {
        val issuesOldList = ArrayList<IssueKiosk>()
        val issueKioskRequest = CyneZaManager.getInstance().getKioskKitFactory().getDownloadService()
        issueKioskRequest.fetchIssues(titleIds, -1, -1, null, true, 1, 259) { issueKiosks, dataSource, connectionError ->
            if (issueKiosks != null) {
                dispatchNewIssueListKiosk(issueKiosks, issuesOldList, dataSource, connectionError, listener)
            }
        }
    }
}

/**
 * Fetches issues for the given titles with a flag value that depends on connectivity.
 */
internal fun loadIssuesByCategory(titleIds: List<String>, listener: LoadListener<List<Issue>>, categoryId: String) {
    CoroutineScope(Dispatchers.IO).launch {
        val issuesOldList = ArrayList<IssueKiosk>()
        val issueKioskRequest = CyneZaManager.getInstance().getKioskKitFactory().getDownloadService()
        // Connectivity is checked once, when the request starts: with NetworkUtil reporting
        // connected the flag is 2, otherwise 1. Later callbacks for the same request do not check
        // again.
        val flags = if (NetworkUtil.getInstance().isConnected()) 2 else 1
        issueKioskRequest.fetchIssues(titleIds, -1, -1, null, true, 1, flags) { issueKiosks, dataSource, connectionError ->
            if (issueKiosks != null) {
                dispatchNewIssueListKiosk(issueKiosks, issuesOldList, dataSource, connectionError, listener)
            }
        }
    }
}

/**
 * Same as loadIssuesByCategory, except that the limit is fixed at 20.
 */
internal fun loadCategoryIssuesLimited(titleIds: List<String>, listener: LoadListener<List<Issue>>, categoryId: String) {
    CoroutineScope(Dispatchers.IO).launch {
        val issuesOldList = ArrayList<IssueKiosk>()
        val issueKioskRequest = CyneZaManager.getInstance().getKioskKitFactory().getDownloadService()
        val flags = if (NetworkUtil.getInstance().isConnected()) 2 else 1
        // The connectivity-chosen flags are computed exactly as in loadIssuesByCategory.
        issueKioskRequest.fetchIssues(titleIds, 20, -1, null, true, 1, flags) { issueKiosks, dataSource, connectionError ->
            if (issueKiosks != null) {
                dispatchNewIssueListKiosk(issueKiosks, issuesOldList, dataSource, connectionError, listener)
            }
        }
    }
}

/**
 * Results take the same dispatchNewIssueListKiosk path as the title loaders, with the caller's
 * limit and a fixed flag value of 259.
 */
internal fun loadLatestIssues(listener: LoadListener<List<Issue>>, limit: Int) {
    CoroutineScope(Dispatchers.IO).launch {
        val issuesOldList = ArrayList<IssueKiosk>()
        val issueService = IssueProvider.getInstance().getCoverService()
        // An empty title list is passed, together with the caller's limit. It goes through the
        // cover service rather than the CyneZaManager issue service.
        issueService.fetchIssues(ArrayList(), limit, -1, null, true, 1, 259) { issueKiosks, dataSource, connectionError ->
            if (issueKiosks != null) {
                dispatchNewIssueListKiosk(issueKiosks, issuesOldList, dataSource, connectionError, listener)
            }
        }
    }
}

/**
 * Requests one page through fetchIssuesPage, passing limit and offset through unchanged and a
 * fixed flag value of 1.
 */
internal fun loadPagedIssues(titleIds: List<String>, listener: LoadListener<List<Issue>>, limit: Int, offset: Int) {
    CoroutineScope(Dispatchers.IO).launch {
        val issuesOldList = ArrayList<IssueKiosk>()
        val issueKioskRequest = CyneZaManager.getInstance().getKioskKitFactory().getDownloadService()
        issueKioskRequest.fetchIssuesPage(titleIds, limit, offset, null, true, 1, 1) { issueKiosks, dataSource, connectionError ->
            if (issueKiosks != null) {
                dispatchNewIssueListKiosk(issueKiosks, issuesOldList, dataSource, connectionError, listener)
            }
        }
    }
}

/**
 * Same page request as loadPagedIssues, except that the flag is 2 when connected and 1 otherwise.
 */
internal fun loadPagedNetworkIssues(titleIds: List<String>, listener: LoadListener<List<Issue>>, limit: Int, offset: Int) {
    CoroutineScope(Dispatchers.IO).launch {
        val issuesOldList = ArrayList<IssueKiosk>()
        val issueKioskRequest = CyneZaManager.getInstance().getKioskKitFactory().getDownloadService()
        val flags = if (NetworkUtil.getInstance().isConnected()) 2 else 1
        issueKioskRequest.fetchIssuesPage(titleIds, limit, offset, null, true, 1, flags) { issueKiosks, dataSource, connectionError ->
            if (issueKiosks != null) {
                dispatchNewIssueListKiosk(issueKiosks, issuesOldList, dataSource, connectionError, listener)
            }
        }
    }
}

/**
 * The keyword is handed to searchIssues unchanged, even when it is null, with -1 for both numeric
 * arguments.
 */
internal fun searchIssuesByKeyword(keyword: String?, listener: LoadListener<List<Issue>>) {
    CoroutineScope(Dispatchers.IO).launch {
        val issuesOldList = ArrayList<IssueKiosk>()
        val issueService = IssueProvider.getInstance().getCoverService()
        issueService.searchIssues(keyword, -1, -1, 259) { issueKiosks, dataSource, connectionError ->
            if (issueKiosks != null) {
                dispatchNewIssueListKiosk(issueKiosks, issuesOldList, dataSource, connectionError, listener)
            }
        }
    }
}

/**
 * The single id is wrapped in a list, so the service answers with a list. dispatchNewIssues then
 * passes that whole list to IssueProvider.dispatchIssue for a listener that takes a single Issue.
 */
internal fun loadIssueById(issueId: String, listener: LoadListener<Issue>) {
    CoroutineScope(Dispatchers.IO).launch {
        val issuesOldList = ArrayList<IssueKiosk>()
        val issueService = IssueProvider.getInstance().getCoverService()
        issueService.getIssuesByIds(listOf(issueId), 259) { issueKiosks, dataSource, connectionError ->
            if (issueKiosks != null) {
                dispatchNewIssues(issueKiosks, issuesOldList, dataSource, connectionError, listener)
            }
        }
    }
}

/**
 * The list returned by fetchTitleIssues goes through the same single-Issue path as loadIssueById.
 */
internal fun loadFirstIssueByTitle(titleId: String, listener: LoadListener<Issue>) {
    CoroutineScope(Dispatchers.IO).launch {
        val issuesOldList = ArrayList<IssueKiosk>()
        val issueService = IssueProvider.getInstance().getCoverService()
        issueService.fetchTitleIssues(titleId, 259) { issueKiosks, dataSource, connectionError ->
            if (issueKiosks != null) {
                dispatchNewIssues(issueKiosks, issuesOldList, dataSource, connectionError, listener)
            }
        }
    }
}

/**
 * Delivers to a listener that takes a single IssueKiosk through dispatchKiosk, using
 * connectivity-chosen flags.
 */
internal fun loadIssueKioskByIds(issueIds: List<String>, listener: LoadListener<IssueKiosk>) {
    CoroutineScope(Dispatchers.IO).launch {
        val issuesOldList = ArrayList<IssueKiosk>()
        val issueService = IssueProvider.getInstance().getCoverService()
        val flags = if (NetworkUtil.getInstance().isConnected()) 2 else 1
        issueService.getIssuesByIds(issueIds, flags) { issueKiosks, dataSource, connectionError ->
            if (issueKiosks != null) {
                dispatchNewIssueKiosks(issueKiosks, issuesOldList, dataSource, connectionError, listener)
            }
        }
    }
}

/**
 * Same request as loadIssueKioskByIds, but the listener receives the kiosk list through
 * dispatchKioskList.
 */
internal fun loadIssueKioskListByIds(issueIds: List<String>, listener: LoadListener<List<IssueKiosk>>) {
    CoroutineScope(Dispatchers.IO).launch {
        val issuesOldList = ArrayList<IssueKiosk>()
        val issueService = IssueProvider.getInstance().getCoverService()
        val flags = if (NetworkUtil.getInstance().isConnected()) 2 else 1
        issueService.getIssuesByIds(issueIds, flags) { issueKiosks, dataSource, connectionError ->
            if (issueKiosks != null) {
                dispatchNewIssueKioskList(issueKiosks, issuesOldList, dataSource, connectionError, listener)
            }
        }
    }
}

/**
 * Trace of the gate. First callback [a,b]: the remembered list is empty, so it stores [a,b] and
 * dispatches. Second callback [b,a]: same size and every id is known, so it returns. Second
 * callback [a,c]: c is unknown, so it dispatches, but the remembered list stays [a,b], and a later
 * identical [a,c] dispatches again. An empty first result is dispatched and leaves the remembered
 * list empty, so the next result is again treated as first.
 */
private fun dispatchNewIssues(issueKiosks: List<IssueKiosk>, issuesOldList: ArrayList<IssueKiosk>, flags: Int, connectionError: ConnectionError, listener: LoadListener<Issue>) {
    if (issuesOldList.isEmpty()) {
        issuesOldList.addAll(issueKiosks)
    } else if (issueKiosks.isEmpty() || isSameKioskIssueSet(issueKiosks, issuesOldList)) {
        return
    }
    // Dispatching happens on the main thread, whatever thread the service callback ran on.
    runOnMainThread {
        dispatchIssues(issueKiosks, flags, connectionError, listener)
    }
}

/**
 * A fresh DataDispatcher is built for each delivery, and IssueProvider.dispatchIssue receives the
 * raw kiosk list, the flags and the connection error.
 */
private fun dispatchIssues(issueKiosks: List<IssueKiosk>, flags: Int, connectionError: ConnectionError, listener: LoadListener<Issue>) {
    val dataDispatcher = DataDispatcher(listener, DataDispatcher.Strategy.DISPATCH_ALL_CALLS_WITH_FILTER)
    IssueProvider.getInstance().dispatchIssue(dataDispatcher, issueKiosks, flags, connectionError)
}

/**
 * Same remember-and-skip gate as dispatchNewIssues, ending in dispatchKiosk for a listener that
 * takes a single IssueKiosk.
 */
private fun dispatchNewIssueKiosks(issueKiosks: List<IssueKiosk>, issuesOldList: ArrayList<IssueKiosk>, flags: Int, connectionError: ConnectionError, listener: LoadListener<IssueKiosk>) {
    if (issuesOldList.isEmpty()) {
        issuesOldList.addAll(issueKiosks)
    } else if (issueKiosks.isEmpty() || isSameKioskIssueSet(issueKiosks, issuesOldList)) {
        return
    }
    runOnMainThread {
        dispatchIssueKiosks(issueKiosks, flags, connectionError, listener)
    }
}

/**
 * A new dispatcher is built for each delivery, and the kiosk list is handed unconverted to
 * IssueProvider.dispatchKiosk.
 */
private fun dispatchIssueKiosks(issueKiosks: List<IssueKiosk>, flags: Int, connectionError: ConnectionError, listener: LoadListener<IssueKiosk>) {
    val dataDispatcher = DataDispatcher(listener, DataDispatcher.Strategy.DISPATCH_ALL_CALLS_WITH_FILTER)
    IssueProvider.getInstance().dispatchKiosk(dataDispatcher, issueKiosks, flags, connectionError)
}

/**
 * Same gate as dispatchNewIssues, ending in dispatchKioskList for a listener that takes a list of
 * IssueKiosk.
 */
private fun dispatchNewIssueKioskList(issueKiosks: List<IssueKiosk>, issuesOldList: ArrayList<IssueKiosk>, flags: Int, connectionError: ConnectionError, listener: LoadListener<List<IssueKiosk>>) {
    if (issuesOldList.isEmpty()) {
        issuesOldList.addAll(issueKiosks)
    } else if (issueKiosks.isEmpty() || isSameKioskIssueSet(issueKiosks, issuesOldList)) {
        return
    }
    runOnMainThread {
        dispatchIssueKioskListResult(issueKiosks, flags, connectionError, listener)
    }
}

/**
 * A new dispatcher is built for each delivery, and the list is passed to
 * IssueProvider.dispatchKioskList.
 */
private fun dispatchIssueKioskListResult(issueKiosks: List<IssueKiosk>, flags: Int, connectionError: ConnectionError, listener: LoadListener<List<IssueKiosk>>) {
    val dataDispatcher = DataDispatcher(listener, DataDispatcher.Strategy.DISPATCH_ALL_CALLS_WITH_FILTER)
    IssueProvider.getInstance().dispatchKioskList(dataDispatcher, issueKiosks, flags, connectionError)
}

/**
 * Same gate as dispatchNewIssues. It is used by the title, category, latest, paged and search
 * loaders, and ends in dispatchIssueList.
 */
private fun dispatchNewIssueListKiosk(issueKiosks: List<IssueKiosk>, issuesOldList: ArrayList<IssueKiosk>, flags: Int, connectionError: ConnectionError, listener: LoadListener<List<Issue>>) {
    if (issuesOldList.isEmpty()) {
        issuesOldList.addAll(issueKiosks)
    } else if (issueKiosks.isEmpty() || isSameKioskIssueSet(issueKiosks, issuesOldList)) {
        return
    }
    runOnMainThread {
        dispatchIssueListResult(issueKiosks, flags, connectionError, listener)
    }
}

/**
 * A new dispatcher is built for each delivery, and the kiosk list goes to
 * IssueProvider.dispatchIssueList, which delivers to a listener that takes a list of Issue.
 */
private fun dispatchIssueListResult(issueKiosks: List<IssueKiosk>, flags: Int, connectionError: ConnectionError, listener: LoadListener<List<Issue>>) {
    val dataDispatcher = DataDispatcher(listener, DataDispatcher.Strategy.DISPATCH_ALL_CALLS_WITH_FILTER)
    IssueProvider.getInstance().dispatchIssueList(dataDispatcher, issueKiosks, flags, connectionError)
}

// The first result is remembered; later ones are dropped when empty or matching it.
private fun mergeIssueList(issueKiosks: List<IssueKiosk>, issuesOldList: ArrayList<Issue>, flags: Int, connectionError: ConnectionError, listener: LoadListener<List<Issue>>) {
    // Conversion runs on the callback's thread, before the gate, so comparisons use Issue ids. A
    // null conversion result ends the call without notifying the listener.
    val issues = IssueListUtil.toIssueList(issueKiosks)
    if (issues != null) {
        // The first converted list fills the remembered list. If that list is empty, the
        // remembered list stays empty and the next result is again treated as first.
        if (issuesOldList.isEmpty()) {
            issuesOldList.addAll(issues)
        } else if (issues.isEmpty() || isSameIssueSet(issues, issuesOldList)) {
            return
        }
        // Only lists that pass the gate are moved to the main thread.
        runOnMainThread {
            dispatchFilteredIssues(issues, flags, connectionError, listener)
        }
    }
}

/**
 * Dispatches directly through DataDispatcher instead of IssueProvider. The raw flags are converted
 * with IssueListUtil.toRequestOptions and the connection error with
 * RemException.fromConnectionError.
 */
private fun dispatchFilteredIssues(issuesList: List<Issue>, flags: Int, connectionError: ConnectionError, listener: LoadListener<List<Issue>>) {
    // The wrapper passes every call on to notifyListener, so the caller's listener gets whatever
    // data, status and exception DataDispatcher produces.
    val wrappedListener = LoadListener<List<Issue>> { data, issueFlags, e -> notifyListener(listener, data, issueFlags, e) }
    DataDispatcher(wrappedListener, DataDispatcher.Strategy.DISPATCH_ALL_CALLS_WITH_FILTER)
        .dispatch(issuesList, IssueListUtil.toRequestOptions(flags), RemException.fromConnectionError(connectionError))
}

/**
 * Both branches call listener.onLoaded with the same arguments, so null, empty and non-empty data
 * are all delivered alike.
 */
private fun notifyListener(listener: LoadListener<List<Issue>>, data: List<Issue>?, issueFlags: LoadListener.LoadStatus, e: RemException?) {
    if (data == null || data.isEmpty()) {
        listener.onLoaded(data, issueFlags, e)
    } else {
        listener.onLoaded(data, issueFlags, e)
    }
}

package jp.co.valvilio.magazine.mvvm.model.repository

import io.realm.RealmList

import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.mvvm.model.provider.MsTargetMagazineDbProvider
import jp.co.valvilio.magazine.mvvm.model.response.MembershipAvailableList
import jp.co.valvilio.magazine.provider.api.RingApi
import jp.co.valvilio.magazine.provider.ralvavan.IssueProvider
import jp.co.valvilio.magazine.util.AppLogger
import jp.co.valvilio.magazine.util.ConstUtil
import jp.co.valvilio.magazine.util.LoginManager
import jp.co.valvilio.magazine.util.NetworkUtil

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.suspendCancellableCoroutine

class MsTargetMagazineRepository : BaseRepository<MembershipAvailableList, MsTargetMagazineDbProvider, RingApi>() {
    // Field to store remote fetched cache data
    private var cacheData: MembershipAvailableList? = null

    // List to store issues & titles data for membership target titles
    var msTargetIssuesList: ArrayList<Issue> = ArrayList()
    private var mAvailableIssuesList: ArrayList<Issue> = arrayListOf()
    private var mMsTargetIssuesIdList: ArrayList<String> = arrayListOf()
    private var mAvailableTitleMap: HashMap<String, String> = hashMapOf()

    override fun provideDummyData(): MembershipAvailableList {
        return MembershipAvailableList(
            "1",
            RealmList(),
            RealmList()
        )
    }

    override fun isDownloadableImageAvailable(): Boolean {
        return true
    }

    companion object {
        // Singleton Instance for repository with Double-Checked Locking
        @Volatile
        private var instance: MsTargetMagazineRepository? = null

        // Create Getter for instance
        fun getInstance(): MsTargetMagazineRepository {
            // Check if instance is null (first check)
            return instance ?: synchronized(this) {
                // Double-check if instance is still null
                instance ?: MsTargetMagazineRepository().also { instance = it }
            }
        }
    }

    // Get active cache data
    fun getMembershipAvailableList(): MembershipAvailableList? {
        return cacheData
    }

    override fun refreshInterval(): Long {
        // 5 * 60 * 1000 = 300000 ms, which is the age after which isCacheExpired asks for a remote
        // sync.
        return 5 * 60 * 1000L // 5 minutes in milliseconds
    }

    // Initializes the local data source
    override fun provideDb(): MsTargetMagazineDbProvider {
        return MsTargetMagazineDbProvider()
    }

    override fun isDataEmpty(data: MembershipAvailableList?): Boolean {
        // Always false, so missing data by itself never triggers a sync; a sync is triggered by
        // the flag or by cache age.
        return false
    }

    override fun getCacheUpdateTime(data: MembershipAvailableList?): Long {
        // Return the update time of the cached data
        return data?.updateDate ?: 0
    }

    override fun updateWithLocalTimestamp(response: MembershipAvailableList): MembershipAvailableList {
        // Set the response's update date to the current system time
        response.updateDate = System.currentTimeMillis()
        return response
    }

    override fun updateModelWithLocalUrls(urlMap: Map<String, String>, data: MembershipAvailableList): MembershipAvailableList {
        return MembershipAvailableList(
            "1",
            RealmList(),
            RealmList()
        )
    }

    // Fetches data from remote source.
    override suspend fun fetchRemoteData(
        flag: ConstUtil.Flag,
        localResponse: MembershipAvailableList?,
    ): MembershipAvailableList {
        // The call resumes with the response, or with an exception when the response is null;
        // cancelling the caller's coroutine ends the wait.
        return suspendCancellableCoroutine { continuation ->
            RingApi.getInstance().getMembershipAvailableList(
                LoginManager.getInstance().getMsPlanId2()
            ) { response, _, _ ->
                if (continuation.isActive) {
                    if (response != null) {
                        continuation.resume(response)
                    } else {
                        continuation.resumeWithException(IllegalStateException("Membership available list response is null"))
                    }
                }
            }
        }
    }

    override suspend fun getData(flag: ConstUtil.Flag): MembershipAvailableList {
        // The in-memory copy is loaded once and reused on later calls until a successful sync
        // replaces it.
        if (cacheData == null) {
            cacheData = getCacheData()
        }

        // Check if remote data synchronization is needed based on network availability,
        // user-requested refresh via WebService flag, or when local data is missing or outdated.
        if (NetworkUtil.getInstance().isConnected() &&
            (flag == ConstUtil.Flag.FLAG_WEBSERVICE || isDataEmpty(cacheData) || isCacheExpired(cacheData))
        ) {
            // The remote result goes through the local cache and is read back from it, so the
            // cache and cacheData never differ after a successful sync.
            try {
                // Use the in-memory data if present, otherwise load it from the local cache
                val localDataSource: MembershipAvailableList = cacheData ?: getCacheData()
                // Call remote data source
                val remoteMembershipTypeList = fetchRemoteData(flag, localDataSource)
                // Save remote response to local source
                saveDataToCache(remoteMembershipTypeList)
                // Reload the saved data from the local cache
                cacheData = getCacheData()
                AppLogger.instance.log("${this::class.simpleName} - Data Synchronization Started: Retrieving Remote Data for Local Update")
            } catch (exception: Exception) {
                // If an exception occurs while fetching remote data, handle the error
                val localMembershipTypeList: MembershipAvailableList = cacheData ?: getCacheData()
                // On failure, cacheData keeps its previous value and the local copy is passed to
                // handleExceptions.
                handleExceptions(localMembershipTypeList, flag, exception)
            }
        }

        // Return the available cache data
        return cacheData as MembershipAvailableList
    }

    private fun getAvailableIssue(membershipAvailableList: MembershipAvailableList): Flow<List<Issue>> {
        return callbackFlow<List<Issue>> {
            val mAvailableIssueIds: MutableList<String> = ArrayList()

            // Filtering runs only when both lists have entries; if either is empty, every
            // available id is taken as is. For example, available [a, b, c] with unavailable [b]
            // gives [a, c].
            if (membershipAvailableList.unavailableIssues.isNotEmpty() && membershipAvailableList.availableIssues.isNotEmpty()) {
                for (s in membershipAvailableList.availableIssues) {
                    if (!membershipAvailableList.unavailableIssues.contains(s)) {
                        mAvailableIssueIds.add(s)
                    }
                }
            } else {
                mAvailableIssueIds.addAll(membershipAvailableList.availableIssues)
            }

            if (mAvailableIssueIds.isNotEmpty()) {
                IssueProvider.getInstance().fetchIssuesByIds(mAvailableIssueIds) { issues, responseStatus, _ ->
                    if (issues != null) {
                        // An empty list is emitted only when it came from the network; an empty
                        // result from any other source is skipped so it does not overwrite what
                        // the collector already shows.
                        if (responseStatus.isNetwork() || issues.isNotEmpty()) {
                            trySend(issues)
                        }
                    }
                }
            } else {
                // With no ids to look up, an empty list is emitted at once, so collectors still
                // get a value without a provider call.
                trySend(mutableListOf())
            }

            awaitClose { channel.close() }
        }.flowOn(Dispatchers.IO)
    }

    private fun getAllIssueByTitleIds(
        membershipAvailableList: MembershipAvailableList,
        limit: Int = -1,
        numberOdIssuesByTitle: Int = 999,
    ): Flow<List<Issue>> {
        return callbackFlow<List<Issue>> {
            val mTargetTitleIds: MutableList<String> = java.util.ArrayList()
            for (titles in membershipAvailableList.availableTitles) {
                // The end date of each title is recorded here as a side effect, and
                // getTargetTitleEndDate reads it back. A repeated titleId keeps the last end date,
                // while its id is added to the query list twice.
                mAvailableTitleMap[titles.titleId] = titles.endDate
                mTargetTitleIds.add(titles.titleId)
            }
            if (mTargetTitleIds.isNotEmpty()) {
                IssueProvider.getInstance().getIssuesByRange(
                    mTargetTitleIds,
                    limit,
                    numberOdIssuesByTitle
                ) { issues, responseStatus, _ ->
                    val iterator = issues?.iterator()
                    if (iterator != null) {
                        while (iterator.hasNext()) {
                            val issue = iterator.next()
                            // Issues listed as unavailable are dropped from the fetched list in
                            // place, before the emptiness check below, so a batch that filters
                            // down to nothing is still emitted when it came from the network.
                            if (membershipAvailableList.unavailableIssues.contains(issue?.id)) {
                                iterator.remove()
                            }
                        }
                    }
                    // A null result is never emitted, and an empty non-network result is held back
                    // as well, so collectors keep their last list rather than seeing an empty one.
                    if (issues != null && (responseStatus.isNetwork() || issues.isNotEmpty())) {
                        trySend(issues)
                    }
                }
            } else {
                // No target titles means nothing to query, so an empty list is emitted straight
                // away.
                trySend(java.util.ArrayList())
            }
            awaitClose { channel.close() }
        }.flowOn(Dispatchers.IO)
    }

    // Get Issue List by MembershipAvailableList, returns a flow of issue lists.
    suspend fun getIssues(membershipAvailableList: MembershipAvailableList): Flow<List<Issue>> {
        return callbackFlow<List<Issue>> {
            // Fetch all Membership target magazine
            getAllIssueByTitleIds(membershipAvailableList).collect { issueList ->
                // Rebuild the target magazine issues list from the available issues and the fetched list
                msTargetIssuesList = ArrayList()
                // Available issues from the last getLimitedIssues run go first, so when an id
                // repeats, the entry from that list is the one kept.
                msTargetIssuesList.addAll(mAvailableIssuesList)
                msTargetIssuesList.addAll(issueList)
                // Remove duplicates using a Set to track seen IDs
                val uniqueIssues = ArrayList<Issue>()
                val seenIds = mutableSetOf<String?>()

                for (issue in msTargetIssuesList) {
                    // The first issue seen for each id is kept, and later ones with the same id
                    // are dropped. A null id is kept at most once.
                    if (seenIds.add(issue.id)) {
                        uniqueIssues.add(issue)
                    }
                }

                // Update the target magazine issues list with the unique list
                msTargetIssuesList = uniqueIssues

                // Update eligible magazine issues ID list
                mMsTargetIssuesIdList = ArrayList()
                // This id list backs isMsTargetMagazineIssue. It is rebuilt on every emission, so
                // lookups reflect the latest merged result.
                mMsTargetIssuesIdList.addAll(msTargetIssuesList.map { it.id })

                // Sort the issues by publication date
                Issue.sortByPublicationDate(msTargetIssuesList)

                // Emit the issues to the flow
                trySend(msTargetIssuesList)
            }
            awaitClose { channel.close() }
        }
    }

    // Get Limited Issue List by MembershipAvailableList, returns a flow of issue lists.
    suspend fun getLimitedIssues(membershipAvailableList: MembershipAvailableList): Flow<List<Issue>> {
        return callbackFlow<List<Issue>> {
            // Both issue flows are passed in here so that their latest results feed one rebuild;
            // the title query is capped at 20 in total and 1 issue per title, so this view holds
            // fewer issues than getIssues.
            combine(
                getAllIssueByTitleIds(membershipAvailableList, 20, 1),
                getAvailableIssue(membershipAvailableList)
            ) { issueList, availableIssueList ->
                // Initialize the list to hold target magazine issues
                msTargetIssuesList = ArrayList()
                // Keeps the available issues so a later getIssues call can merge them ahead of the
                // full title list.
                mAvailableIssuesList = arrayListOf()

                // Keep the fetched available magazine issues
                mAvailableIssuesList.addAll(availableIssueList)

                // Add the fetched magazine lists to target magazine issues
                msTargetIssuesList.addAll(availableIssueList)
                // Available issues are added before the title issues, so the dedupe below keeps
                // the available-issue entry for any shared id.
                msTargetIssuesList.addAll(issueList)

                // Remove duplicates using a Set to track seen IDs
                val uniqueIssues = ArrayList<Issue>()
                val seenIds = mutableSetOf<String?>()

                for (issue in msTargetIssuesList) {
                    if (seenIds.add(issue.id)) {
                        uniqueIssues.add(issue)
                    }
                }

                // Update the target magazine issues list with the unique list
                msTargetIssuesList = uniqueIssues

                // Update eligible magazine issues ID list
                mMsTargetIssuesIdList = ArrayList()
                mMsTargetIssuesIdList.addAll(msTargetIssuesList.map { it.id })

                // Sort the issues by publication date
                Issue.sortByPublicationDate(msTargetIssuesList)
            }.flowOn(Dispatchers.IO).collect {
                // Emit the issues lists data
                trySend(msTargetIssuesList)
            }
            awaitClose { channel.close() }
        }
    }

    // Checks whether the issue is present in mMsTargetIssuesIdList.
    fun isMsTargetMagazineIssue(issueId: String): Boolean {
        // This stays empty until a getIssues or getLimitedIssues flow has emitted at least once.
        return mMsTargetIssuesIdList.contains(issueId)
    }

    /**
     * Returns the end date of the membership target title identified by titleId.
     */
    fun getTargetTitleEndDate(
        titleId: String
    ): String? {
        // This returns null until getAllIssueByTitleIds has run for a list that contains the
        // title.
        return mAvailableTitleMap[titleId]
    }
}

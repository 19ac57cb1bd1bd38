/*
 * Keeps the user's favorite titles in sync with a remote title service and caches their title ids
 * in a shared companion queue for quick lookups. Adding or removing a favorite updates that cache
 * at once and queues a lazy job that sets the remote status, which the consumer started in init
 * runs one at a time. checkFavorite loads favorites first when the cache is empty, then reports
 * membership on the main dispatcher. loadFavorites refills the cache from each load result before
 * passing the result on.
 */
package jp.co.valvilio.magazine.provider.ralvavan

import com.ralvavan.dp.connection.model.RemoteUserData2
import com.ralvavan.dp.kioskkit.model.RemoteUserData

import java.util.concurrent.ConcurrentLinkedQueue

import jp.co.valvilio.magazine.model.FavoriteTitle
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.provider.LoadListener

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.SupervisorJob
import app.cyneza.CyneZaManager
import app.titles.TitleRepository

class FavoriteTitleProvider : AbstractLocalSyncProvider<FavoriteTitle>() {

    override fun getConnection(): RemoteUserData2.RemoteUserDataType = RemoteUserData2.RemoteUserDataType.FAVORITE_TITLE

    override val pageSize: Int
        get() = -1

    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    // Queued status updates run one after another in the order they were added
    private val channel = Channel<Job>(Integer.MAX_VALUE)

    init {
        scope.launch {
            // Each queued job is joined before the next is taken, so a later status change for a
            // title waits for an earlier one to finish. The jobs start lazily when joined, so they
            // run in the order they were queued.
            channel.consumeEach {
                it.join()
            }
        }
    }

    override fun isSameKey(favoriteTitle: FavoriteTitle?, titleId: String?): Boolean {
        // Null-safe chain: a null favorite, issue or title matches only a null titleId.
        return favoriteTitle?.getIssue()?.getTitle()?.getId() == titleId
    }

    override fun getIssueKey(issue: Issue): String {
        // Throws NullPointerException when the issue has no title or the title has no id.
        return issue.title!!.id!!
    }

    override fun fetchIssues(titleIds: List<String>, listener: LoadListener<List<Issue>>) {
        scope.launch {
            IssueProvider.getInstance().getIssuesByIds(titleIds, listener)
        }
    }

    override fun toRemData(userData: RemoteUserData?, issue: Issue?): FavoriteTitle? {
        // A missing userData gives timestamp 0, and a null issue gives null rather than a
        // FavoriteTitle.
        return if (issue != null) FavoriteTitle(issue, if (userData == null) 0 else userData!!.getTimestamp()) else null
    }

    fun addFavorite(titleId: String) {
        // The cache changes before the remote call runs, so checkFavorite reflects it at once.
        favoriteTitleIds.add(titleId)

        // A capacity of Integer.MAX_VALUE makes the channel unlimited, so trySend fails only on a
        // closed channel, and nothing here closes it.
        channel.trySend(scope.launch(start = CoroutineStart.LAZY, block = {
            titleManager.setTitleStatus(titleId, true)
        }))
    }

    override fun deleteRemote(key: String?) = removeFavorite(key)

    fun removeFavorite(titleId: String?) {
        // A null key is ignored, so deleteRemote(null) does nothing.
        if (titleId != null) {
            favoriteTitleIds.remove(titleId)
            channel.trySend(scope.launch(start = CoroutineStart.LAZY, block = {
                titleManager.setTitleStatus(titleId, false)
            }))
        }
    }

    fun checkFavorite(titleId: String, callback: FavoriteCallback) {
        // An empty cache is treated as not loaded, so a user with no favorites triggers a load on
        // every check.
        if (favoriteTitleIds.isEmpty()) {
            val result = CompletableDeferred<Unit>()
            scope.launch {
                // The listener fires only after loadFavorites has refilled the cache, so the
                // membership test below sees fresh ids.
                loadFavorites { _, _, _ -> result.complete(Unit) }
            }
            result.invokeOnCompletion {
                CoroutineScope(Dispatchers.Main).launch {
                    callback.onResult(favoriteTitleIds.contains(titleId))
                }
            }
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                callback.onResult(favoriteTitleIds.contains(titleId))
            }
        }
    }

    fun loadFavorites(loadListener: LoadListener<List<FavoriteTitle>>?) {
        this.load { favoriteTitles, loadStatus, exception ->
            favoriteTitleIds.clear()
            // A null result list leaves the cache empty.
            favoriteTitleIds.addAll(
                    favoriteTitles?.mapNotNull {
                        it?.getTitle()?.getId()
                    } ?: emptyList()
            )
            loadListener?.onLoaded(favoriteTitles, loadStatus, exception)
        }
    }

    private val titleManager: TitleRepository
        get() = CyneZaManager.getInstance().kioskKitFactory.syncService

    interface FavoriteCallback {
        fun onResult(status: Boolean)
    }

    companion object {

        private var instance: FavoriteTitleProvider? = null

        /**
         * Held in the companion, so every instance shares it, and only this class can replace it.
         */
        var favoriteTitleIds = ConcurrentLinkedQueue<String>()
            private set

        /**
         * Synchronized so concurrent first calls create a single instance.
         */
        @Synchronized
        fun getInstance(): FavoriteTitleProvider {
            if (instance == null) {
                instance = FavoriteTitleProvider()
            }

            return instance!!
        }
    }
}

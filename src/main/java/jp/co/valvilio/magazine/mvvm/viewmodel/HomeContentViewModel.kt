/*
 * Builds the home screen's ordered list of sections and publishes it through the LiveData of
 * BaseViewModel. getData fetches the raw list off the main thread, then handleHomeContentsResponse
 * runs a fixed pipeline: drop or swap sections by user type and hidden types, renumber, insert
 * planning-slot entries after their anchors, insert category entries after the CATEGORY anchor,
 * and finally move the CATEGORY_1 item into the first category slot. Each insertion assumes
 * contentPosition equals index + 1, which the renumbering before it establishes.
 * removeContentTypes is shared state changed by the two public methods and read only on the next
 * fetch.
 */
package jp.co.valvilio.magazine.mvvm.viewmodel

import androidx.lifecycle.viewModelScope
import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.model.CategoryInfo
import jp.co.valvilio.magazine.model.db.PlaningSlotInfoModel
import jp.co.valvilio.magazine.mvvm.model.repository.CategoryRepository
import jp.co.valvilio.magazine.mvvm.model.repository.HomeContentRepository
import jp.co.valvilio.magazine.mvvm.model.response.HomeContent
import jp.co.valvilio.magazine.mvvm.model.response.HomeContentResponse
import jp.co.valvilio.magazine.provider.DataDispatcher
import jp.co.valvilio.magazine.provider.LoadListener
import jp.co.valvilio.magazine.util.ConstUtil
import jp.co.valvilio.magazine.util.ConstUtil.ContentType.CATEGORY
import jp.co.valvilio.magazine.util.ConstUtil.ContentType.CATEGORY_1
import jp.co.valvilio.magazine.util.ConstUtil.ContentType.LATEST_ISSUE
import jp.co.valvilio.magazine.util.ConstUtil.ContentType.NEW_FAVORITES
import jp.co.valvilio.magazine.util.ConstUtil.ContentType.POPULAR_RANKING
import jp.co.valvilio.magazine.util.ConstUtil.ContentType.RECENT_READ
import jp.co.valvilio.magazine.util.ConstUtil.ContentType.RECOMMENDATION
import jp.co.valvilio.magazine.util.ConstUtil.ContentType.SLIDER
import jp.co.valvilio.magazine.util.ConstUtil.ContentType.TARGET_MAGAZINE
import jp.co.valvilio.magazine.util.ConstUtil.ContentType.TREND_ARTICLE
import jp.co.valvilio.magazine.util.LoginManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.home.PlaningSlotRepository2
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class HomeContentViewModel : BaseViewModel<List<HomeContent>>() {
    private val homeContentResponse: HomeContentRepository = HomeContentRepository.getInstance()
    private val categoryRepository: CategoryRepository = CategoryRepository.getInstance()
    /**
     * Content types hidden by the user; read only during filtering, so a change shows up on the
     * next getData or refreshData.
     */
    private var removeContentTypes = HashSet<String>()

    /**
     * Ids given to inserted planning-slot items, counting up: under-latest items get -155, -154,
     * and so on; under-category items get -160, -159, and so on.
     */
    private val START_UL = -155
    private val START_UC = -160

    override fun getData(flag: ConstUtil.Flag) {
        // The fetch and the whole pipeline run on the IO dispatcher, which is why the result is
        // published with postValue.
        viewModelScope.launch(Dispatchers.IO) {
            val result =
                homeContentResponse.getData(flag) as HomeContentResponse

            liveData.postValue(handleHomeContentsResponse(result))
        }
    }

    override fun refreshData() {
        getData(ConstUtil.Flag.FLAG_WEBSERVICE)
    }

    /**
     * Inserts a new entry i places after the first item whose type is contentTypeToSearch, typed
     * as the base type plus "_" plus i. Example: anchor at index 2 and i = 1 gives j = 3, so items
     * from index 3 on move one position later and the new item gets position 4. Calling with i =
     * 1, 2, 3 stacks the entries in order right after the anchor. With no anchor, or j beyond the
     * list size, nothing is added.
     */
    private fun addHomeContentItem(
        homeContentList: MutableList<HomeContent>,
        contentTypeToSearch: String,
        contentTitle: String,
        i: Int,
        contentId: Int,
        type: ConstUtil.ContentType
    ) {
        // Only UNDER_LATEST and UNDER_CATEGORY keep their own type; any other value is typed as
        // CATEGORY.
        val addContentType = when (type) {
            ConstUtil.ContentType.UNDER_LATEST -> ConstUtil.ContentType.UNDER_LATEST.type
            ConstUtil.ContentType.UNDER_CATEGORY -> ConstUtil.ContentType.UNDER_CATEGORY.type
            else -> ConstUtil.ContentType.CATEGORY.type
        }
        homeContentList.find { it.contentType == contentTypeToSearch }?.let { content ->
            val j = homeContentList.indexOf(content) + i
            // j equal to the size is allowed and appends at the end.
            if (j <= homeContentList.size) {
                homeContentList.subList(j, homeContentList.size).forEach {
                    it.contentPosition = it.contentPosition + 1
                }
                val activityContent = HomeContent()
                activityContent.contentId = contentId.toString()
                activityContent.contentTitle = contentTitle
                activityContent.contentType =
                    addContentType + "_" + i
                activityContent.contentPosition = j + 1
                homeContentList.add(j, activityContent)
            }
        }
    }

    private fun filterTheContentBasedOnDifferentUserType(
        homeContentList: List<HomeContent>,
    ): List<HomeContent> {
        val loginManager = LoginManager.getInstance()
        // Despite its name, isLoginUser holds the preview-user flag.
        val isLoginUser = loginManager.isPreviewUser()
        // With nothing to filter, the list is returned as is and is not renumbered.
        if (!isLoginUser && !loginManager.isMsAvailable() && removeContentTypes.isEmpty()) {
            return homeContentList
        }
        val filteredList = arrayListOf<HomeContent>()
        for (content in homeContentList) {
            // The preview rule is checked first; the Ms rule applies only to items the preview
            // rule kept.
            if (isLoginUser && shouldSkipForPreviewUser(content)) {
                continue
            } else if (loginManager.isMsAvailable() && shouldSkipForMsUser(content)) {
                // For Ms users the latest-issue section is swapped rather than dropped: a
                // ticket-target item takes its position, and that replacement bypasses the
                // removeContentTypes check.
                if (content.contentType == LATEST_ISSUE.type) {
                    filteredList.add(getTargetTicketMagazineItem(content))
                }
                continue
            }
            if (removeContentTypes.contains(content.contentType)) continue
            filteredList.add(content)
        }
        if (filteredList.size > 1) {
            filteredList.sortBy { it.contentPosition }
        }
        // Renumbers to 1..n so the index + 1 rule holds for the later insertions.
        updateContentPositions(filteredList)
        return filteredList
    }

    /**
     * Only the id and position are carried over; the title and type are fixed.
     */
    private fun getTargetTicketMagazineItem(homeContent: HomeContent): HomeContent {
        return HomeContent().also {
            it.contentId = homeContent.contentId
            it.contentTitle = "チケット対象雑誌"
            it.contentType = TARGET_MAGAZINE.type
            it.contentPosition = homeContent.contentPosition
        }
    }

    /**
     * The order of steps matters: category entries are inserted after the planning-slot ones, so
     * both end up after the CATEGORY anchor with categories first. Example: anchor at index 4,
     * under-category items at 5 and 6; three categories then go to 5, 6 and 7 and push the slot
     * items to 8 and 9.
     */
    private suspend fun handleHomeContentsResponse(homeContentsResponse: HomeContentResponse): List<HomeContent> {
        val filterTheContentBasedOnDifferentUserType =
            filterTheContentBasedOnDifferentUserType(homeContentsResponse.homeContentList).toMutableList()
                .also {
                    it.sortBy { content -> content.contentPosition }
                }
        return mergeTheContentListWithPlaningSlot(
            filterTheContentBasedOnDifferentUserType
        ).toMutableList().let { mergeWithCategories(it) }.also {
            replaceCategoryAndReorder(it)
        }

    }

    /**
     * Works on a copy; null or empty categories return the copy unchanged. i counts from 1, so
     * each category lands directly after the previous one.
     */
    private fun mergeCategories(
        homeContentList: List<HomeContent>,
        categories: List<CategoryInfo>?
    ): MutableList<HomeContent> {
        val listWithActivity = arrayListOf<HomeContent>()
        listWithActivity.addAll(homeContentList)

        var i = 0
        categories?.forEach {
            i++
            this.addHomeContentItem(
                listWithActivity, ConstUtil.ContentType.CATEGORY.type,
                it.categoryName, i, it.categoryId.toInt(), ConstUtil.ContentType.CATEGORY
            )
        }

        return listWithActivity
    }

    /**
     * Turns the callback-based load into a suspend call that returns the list with planning-slot
     * entries added.
     */
    private suspend fun mergeTheContentListWithPlaningSlot(homeContentList: List<HomeContent>): List<HomeContent> =
        suspendCoroutine { cont ->
            var isContinuationResumed = false
            PlaningSlotRepository2.loadPlaningSlot(object :
                LoadListener<PlaningSlotInfoModel> {
                override fun onLoaded(
                    responseModel: PlaningSlotInfoModel?,
                    loadStatus: LoadListener.LoadStatus,
                    remException: RemException?
                ) {
                    // Only the first onLoaded call resumes, because resuming the same continuation
                    // twice throws IllegalStateException.
                    if (!isContinuationResumed) {
                        val listWithActivity = arrayListOf<HomeContent>()
                        listWithActivity.addAll(homeContentList)
                        var i = START_UL
                        // Under-latest entries anchor to TARGET_MAGAZINE for Ms users, whose
                        // LATEST_ISSUE was swapped out, and to LATEST_ISSUE otherwise. A null
                        // response or null lists leave the list unchanged, but the coroutine still
                        // resumes.
                        responseModel?.underLatestItemList?.forEachIndexed { index, it ->
                            addHomeContentItem(
                                listWithActivity,
                                getContentTypeBasedOnUserType(),
                                it.mTitle,
                                index + 1,
                                i,
                                ConstUtil.ContentType.UNDER_LATEST
                            )
                            i++
                        }
                        var j = START_UC
                        responseModel?.underCategoryItemList?.forEachIndexed { index, it ->
                            addHomeContentItem(
                                listWithActivity,
                                ConstUtil.ContentType.CATEGORY.type,
                                it.mTitle,
                                index + 1,
                                j,
                                ConstUtil.ContentType.UNDER_CATEGORY
                            )
                            j++
                        }
                        cont.resume(
                            listWithActivity
                        )
                        isContinuationResumed = true
                    }
                }
            }, DataDispatcher.Strategy.DISPATCH_ALL_CALLS_WITH_FILTER)
        }

    private suspend fun mergeWithCategories(
        homeContentList: List<HomeContent>
    ): MutableList<HomeContent> {
        // Only a B2C login gets favorite categories; every other branch loads the normal ones.
        val categories: List<CategoryInfo>? = when {
            LoginManager.getInstance().isB2cLoggedIn() -> categoryRepository.getFavoriteCategories()
            LoginManager.getInstance().isPreviewUser() -> categoryRepository.getNormalCategories()
            LoginManager.getInstance().isMsAvailable() -> categoryRepository.getNormalCategories()
            else -> categoryRepository.getNormalCategories()
        }
        return mergeCategories(homeContentList, categories)
    }

    /**
     * Moves the CATEGORY_1 item into the place of the first category item
     * and renumbers the positions after it.
     */
    private fun replaceCategoryAndReorder(
        homeContentListWithCategories: MutableList<HomeContent>
    ) {
        val firstCategoryIndex =
            homeContentListWithCategories.indexOfFirst { it.contentType == CATEGORY.type }
        val reorderActiveContent =
            homeContentListWithCategories.find { it.contentType == CATEGORY_1.type }
        // If either item is missing, the list is left as it is.
        if (firstCategoryIndex != -1 && reorderActiveContent != null) {
            homeContentListWithCategories.remove(reorderActiveContent)
            reorderActiveContent.contentPosition =
                homeContentListWithCategories[firstCategoryIndex].contentPosition
            // The item at firstCategoryIndex is overwritten rather than shifted, so it leaves the
            // list; the moved item keeps that slot's position.
            homeContentListWithCategories[firstCategoryIndex] = reorderActiveContent
            updateContentPositions(homeContentListWithCategories, firstCategoryIndex)
        }
    }

    private fun shouldSkipForMsUser(homeContent: HomeContent): Boolean {
        val skipTypes = listOf(
            SLIDER.type,
            LATEST_ISSUE.type,
            TREND_ARTICLE.type,
            RECOMMENDATION.type,
            POPULAR_RANKING.type
        )
        return skipTypes.contains(homeContent.contentType)
    }

    private fun shouldSkipForPreviewUser(homeContent: HomeContent): Boolean {
        val skipPreviewUserTypes = listOf(
            RECENT_READ.type,
            RECOMMENDATION.type,
            NEW_FAVORITES.type
        )
        return skipPreviewUserTypes.contains(homeContent.contentType)
    }

    /**
     * Renumbers only items after fromIndex. Example: with fromIndex 3, the item at index 4 gets
     * position 5 and indices 0 to 3 are untouched.
     */
    private fun updateContentPositions(
        homeContentListWithCategories: List<HomeContent>,
        fromIndex: Int
    ) {
        for (index in homeContentListWithCategories.indices) {
            if (index > fromIndex) {
                homeContentListWithCategories[index].contentPosition =
                    index + 1
            }
        }
    }

    private fun updateContentPositions(
        filteredList: List<HomeContent>
    ) {
        filteredList.forEachIndexed { index, content ->
            content.contentPosition = index + 1
        }
    }

    /**
     * Picks the anchor type for under-latest entries to match what filtering left in the list.
     */
    private fun getContentTypeBasedOnUserType() = if (LoginManager.getInstance().isMsAvailable())
        ConstUtil.ContentType.TARGET_MAGAZINE.type
    else
        ConstUtil.ContentType.LATEST_ISSUE.type

    /**
     * Being a set, adding a type twice has no extra effect.
     */
    fun removeCategoryFromHomePage(removeContentType: String) {
        removeContentTypes.add(removeContentType)
    }

    /**
     * Removing a type that was never hidden does nothing.
     */
    fun addCategoryToHomePage(addContentType: String) {
        removeContentTypes.remove(addContentType)
    }
}

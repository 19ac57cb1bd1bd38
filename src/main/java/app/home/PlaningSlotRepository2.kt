/*
 * Serves the home screen's planning-slot data, which is kept as one PlaningSlotInfoModel.
 * PlaningSlotLoader reads that model from the database or fetches it through RingApi by way of
 * NetworkDbLoader, with a five-minute expiry. Each public load method starts a fresh loader with
 * DISPATCH_ONLY_LAST_CALL and a callback that reshapes the model into CategoryInfo lists,
 * per-position issue-id maps, or one slot's issue ids. Slots fall into two groups, under-latest
 * and under-category, whose string ids count up from -155 and -160. getSlotLabels and getSlotType
 * work on those ids without loading the model.
 */
package app.home

import android.text.format.DateUtils
import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.model.CategoryInfo
import jp.co.valvilio.magazine.model.db.PlaningSlotDb
import jp.co.valvilio.magazine.model.db.PlaningSlotInfoModel
import jp.co.valvilio.magazine.model.db.UnderCategoryItemInfo
import jp.co.valvilio.magazine.model.db.UnderLatestItemInfo
import jp.co.valvilio.magazine.provider.DataDispatcher
import jp.co.valvilio.magazine.provider.LoadListener
import jp.co.valvilio.magazine.provider.api.RingApi
import jp.co.valvilio.magazine.provider.db.PlaningSlotProvider
import app.api.response.HomeSectionsResponse
import retrofit.RetrofitError

object PlaningSlotRepository2 {

    /**
     * Five minutes is 300,000 ms, much shorter than the page ranking's one hour.
     */
    private val EXPIRE_TIME = 5 * DateUtils.MINUTE_IN_MILLIS

    /**
     * Reads titles straight from the provider, and getSlotLabels uses only how many there are.
     */
    private fun loadUnderLatestTitles() : List<String?>{
        val specialCategoryProvider = PlaningSlotProvider()
        val underCategoryTitle = specialCategoryProvider.getUnderCategoryTitles()

        return underCategoryTitle
    }


    /**
     * Returns the provider's under-latest titles. getSlotLabels calls this for the under-latest
     * group, so that group's label count follows getUnderLatestTitles.
     */
    private fun loadUnderCategoryTitles() : List<String?>{
        val specialCategoryProvider = PlaningSlotProvider()
        val underLatestTitle = specialCategoryProvider.getUnderLatestTitles()

        return underLatestTitle
    }

    fun loadCategories(listener: CategoryListener) {
        loadPlaningSlot(CategoryInfoCallback(listener), DataDispatcher.Strategy.DISPATCH_ONLY_LAST_CALL)
    }

    fun loadIssueIds(listener: LoadListener<Map<Boolean, Map<Int, List<String?>?>>>) {
        loadPlaningSlot(SlotIssueIdsCallback(listener), DataDispatcher.Strategy.DISPATCH_ONLY_LAST_CALL)
    }

    fun loadSlotIssueIds(isUnderLatest : Boolean, planingSlotPosition : Int, listener: LoadListener<List<String>>) {
        loadPlaningSlot(SlotIssueIdsFilterCallback(listener,isUnderLatest, planingSlotPosition), DataDispatcher.Strategy.DISPATCH_ONLY_LAST_CALL)
    }

    /**
     * Builds the labels from the database alone, one per stored title, without touching the
     * network. Example: three under-latest titles give "-155", "-154", "-153", and two
     * under-category titles give "-160", "-159". An empty title list yields an empty list.
     */
    fun getSlotLabels(isUnderLatest : Boolean) : ArrayList<String>{

        // Slot ids count up from -155 for the under-latest slots and from -160 for the under-category slots
        if(isUnderLatest){
            val  mSlotLabels = ArrayList<String>()
            var i = -155
            for(title in loadUnderCategoryTitles()){
                mSlotLabels.add("" + i++)
            }
            return mSlotLabels
        }else{
            val mSlotLabels = ArrayList<String>()
            var i = -160
            for(title in loadUnderLatestTitles()){
                mSlotLabels.add("" + i++)
            }
            return mSlotLabels
        }
    }

    /**
     * Each call executes a new PlaningSlotLoader, and the strategy is handed to NetworkDbLoader
     * unchanged.
     */
    fun loadPlaningSlot(listener: LoadListener<PlaningSlotInfoModel>, dispatchStrategy: DataDispatcher.Strategy) {
        PlaningSlotLoader(listener, dispatchStrategy).execute()
    }

    // Second slot id maps to 1, third slot id to 2, any other id to 0
    fun getSlotType(isUnderLatest : Boolean, input : Int) : Int{

        // Example: in the under-latest group, -154 gives 1 and -153 gives 2, while the first id
        // -155 and any id past the third give 0. The other group does the same with -159 and -158.
        if(isUnderLatest){
            if(input == -153){
                return 2
            }else if(input == -154){
                return 1
            }else{
                return 0
            }
        }else{
            if(input == -158){
                return 2
            }else if(input == -159){
                return 1
            }else{
                return 0
            }
        }
    }

    /**
     * Adapts the loaded model to CategoryListener, turning each slot into a CategoryInfo with the
     * same string id that getSlotLabels would build for that position.
     */
    class CategoryInfoCallback(private val listener: CategoryListener) : LoadListener<PlaningSlotInfoModel> {

        override fun onLoaded(planningSlotModel: PlaningSlotInfoModel?, flags: LoadListener.LoadStatus, error: RemException?) {
            // Results are built only for the last call of a load with a model present. Every other case
            // goes to onError with a fixed message, and the error object is dropped.
            if (flags.hasMoreCalls() || planningSlotModel == null) {
                listener.onError("Failed Planing Slot Data")
                return
            }
            // Example: two under-latest slots become ("-155", first title, 0) and ("-154", second
            // title, 1), because the id and the position advance together.
            var slotCount = -155
            var index = 0
            val underLatestCategoryInfo = ArrayList<CategoryInfo>()
            if (planningSlotModel.underLatestItemList != null) {
                for (slotData in planningSlotModel.underLatestItemList!!) {
                    underLatestCategoryInfo.add(CategoryInfo("" + slotCount++, slotData.mTitle, index++))
                }
            }

            // Both counters restart so that the under-category group gets its own numbering from
            // -160 and 0.
            slotCount = -160
            index = 0
            val underCategoryCategoryInfo = ArrayList<CategoryInfo>()
            if (planningSlotModel.underCategoryItemList != null) {
                for (slotData in planningSlotModel.underCategoryItemList!!) {
                    underCategoryCategoryInfo.add(CategoryInfo("" + slotCount++, slotData.mTitle, index++))
                }
            }
            // Both lists are always non-null here, and a group whose item list is null arrives as
            // an empty list.
            listener.onSuccess(underLatestCategoryInfo, underCategoryCategoryInfo)
        }
    }

    /**
     * Turns the model into a map keyed by group, true for under-latest and false for
     * under-category, and each group maps a slot position to that slot's issue ids.
     */
    class SlotIssueIdsCallback(private val listener: LoadListener<Map<Boolean, Map<Int, List<String?>?>>>) : LoadListener<PlaningSlotInfoModel> {

        override fun onLoaded(planningSlotModel: PlaningSlotInfoModel?, flags: LoadListener.LoadStatus, error: RemException?) {
            // Unlike CategoryInfoCallback, intermediate or missing results are passed on as null
            // data with the original flags and error.
            if (flags.hasMoreCalls() || planningSlotModel == null) {
                listener.onLoaded(null, flags, error)
                return
            }

            // Positions restart at 0 for each group, LinkedHashMap keeps them in slot order, and a
            // slot's issue-id list is stored without a null check.
            var index = 0
            val issueIdsMapForUnderLatests = LinkedHashMap<Int, List<String?>?>()
            val issueIdsMapForUnderCategories = LinkedHashMap<Int, List<String?>?>()

            if (planningSlotModel.underLatestItemList != null) {
                for (slotData in planningSlotModel.underLatestItemList!!) {
                    issueIdsMapForUnderLatests.put(index++, slotData.mIssueIds)
                }
            }

            index = 0
            if (planningSlotModel.underCategoryItemList != null) {
                for (slotData in planningSlotModel.underCategoryItemList!!) {
                    issueIdsMapForUnderCategories.put(index++, slotData.mIssueIds)
                }
            }
            // The map always holds both keys, even when a group has no slots.
            val returnMap = LinkedHashMap<Boolean, Map<Int, List<String?>?>>()
            returnMap.put(true, issueIdsMapForUnderLatests)
            returnMap.put(false, issueIdsMapForUnderCategories)
            listener.onLoaded(returnMap, flags, error)
        }
    }

    /**
     * Delivers only the issue ids of the slot at planingSlotPosition within the chosen group.
     */
    class SlotIssueIdsFilterCallback(private val listener: LoadListener<List<String>>, private val isUnderLatest : Boolean, private val planingSlotPosition : Int) : LoadListener<PlaningSlotInfoModel> {

        override fun onLoaded(planningSlotModel: PlaningSlotInfoModel?, flags: LoadListener.LoadStatus, error: RemException?) {
            if (flags.hasMoreCalls() || planningSlotModel == null) {
                listener.onLoaded(null, flags, error)
                return
            }

            if(isUnderLatest){
                var index = 0
                val issueIdsMapForUnderLatests = ArrayList<String>()

                if (planningSlotModel.underLatestItemList != null) {
                    for (slotData in planningSlotModel.underLatestItemList!!) {
                        // The post-increment compares the old value, so position 0 matches the
                        // first slot. A negative position, or one past the end, matches nothing,
                        // and the listener gets an empty list.
                        if (index++ == planingSlotPosition) {
                            for (id in slotData.mIssueIds) {
                                issueIdsMapForUnderLatests.add(id)
                            }
                        }
                    }
                }
                // The flags and error from the last call are forwarded together with the list.
                listener.onLoaded(issueIdsMapForUnderLatests, flags, error)

            }else {
                var index = 0
                val issueIdsMapForUnderCategories = ArrayList<String>()
                if (planningSlotModel.underCategoryItemList != null) {
                    for (slotData in planningSlotModel.underCategoryItemList!!) {
                        if (index++ == planingSlotPosition) {
                            for (id in slotData.mIssueIds) {
                                issueIdsMapForUnderCategories.add(id)
                            }
                        }
                    }
                }
                listener.onLoaded(issueIdsMapForUnderCategories, flags, error)
            }

        }
    }

    /**
     * Supplies NetworkDbLoader with the cache and network hooks for the single planning-slot
     * model, and nothing here is keyed by category.
     */
    class PlaningSlotLoader(listener: LoadListener<PlaningSlotInfoModel>, dispatchStrategy: DataDispatcher.Strategy) : NetworkDbLoader<PlaningSlotInfoModel>(listener, dispatchStrategy) {

        override fun loadFromCache(): PlaningSlotInfoModel? {
            val planingSlotProvider = PlaningSlotProvider()
            val planingSlotInfo = planingSlotProvider.getPlaningSlotInfo()
            planingSlotProvider.close()
            return planingSlotInfo
        }

        override fun saveToCache(data: PlaningSlotInfoModel) {
            val planingSlotProvider = PlaningSlotProvider()
            // The model is wrapped in PlaningSlotDb before it is stored, while reads come back as
            // PlaningSlotInfoModel.
            val planingSlotDb = PlaningSlotDb(data)
            planingSlotProvider.savePlaningSlot(planingSlotDb)
            planingSlotProvider.close()
        }

        override fun fetchRemote(listener: LoadListener<PlaningSlotInfoModel>) {
            RingApi.getInstance().getPlaningSlot2(PlaningSlotCallback(listener))
        }

        /**
         * Any stored model counts as present, even one whose item lists are null or empty.
         */
        override fun isEmpty(data: PlaningSlotInfoModel?): Boolean {
            return data == null
        }

        /**
         * Example: a model updated at T expires once the clock passes T + 300,000 ms.
         */
        override fun isExpired(data: PlaningSlotInfoModel): Boolean {
            return data.updatedDate + EXPIRE_TIME < System.currentTimeMillis()
        }

        class PlaningSlotCallback(private val listener: LoadListener<PlaningSlotInfoModel>) : RingApi.PlaningSlotCallback<HomeSectionsResponse?> {

            override fun onSuccess(planingSlotResponse: HomeSectionsResponse?) {
                // A null body is reported as a network load with no data and no error, not as a
                // failure.
                if (planingSlotResponse == null) {
                    listener.onLoaded(null, LoadListener.LoadStatus.NETWORK, null)
                    return
                }
                val planingSlotData = PlaningSlotInfoModel(planingSlotResponse)
                listener.onLoaded(planingSlotData, LoadListener.LoadStatus.NETWORK, null)
            }

            override fun onFailure(error: RetrofitError) {
                // Retrofit failures are converted, so listeners receive a RemException.
                listener.onLoaded(null, LoadListener.LoadStatus.NETWORK, RemException.fromRetrofitError(error))
            }
        }
    }

    /**
     * Receives the two CategoryInfo lists in the order under-latest, then under-category, and
     * onError gets only a fixed message.
     */
    interface CategoryListener {
        fun onSuccess(underLatestCategoryInfo: ArrayList<CategoryInfo>?, underCategoryCategoryInfo: ArrayList<CategoryInfo>?)

        fun onError(errorDetails: String)
    }
}

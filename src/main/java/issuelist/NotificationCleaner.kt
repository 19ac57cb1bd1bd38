package issuelist

import jp.co.valvilio.magazine.model.CategoryInfo
import jp.co.valvilio.magazine.model.PlaningSlotModel

/**
 * Makes the adapter of the grid of all magazines of a category or of a planning slot
 * (AllMagazineCategoryGridFragment), with the cells of the list of the same magazines.
 * msTargetMagazine tells that the grid lists the magazines of the member's plan.
 */
class NotificationCleaner(private val msTargetMagazine: Boolean) {

    fun withCategory(categoryInfo: CategoryInfo?, planingSlotModel: PlaningSlotModel?): IssueAdapter2 {
        return AllMagazineCategoryAdapter().setParams(planingSlotModel)
    }
}

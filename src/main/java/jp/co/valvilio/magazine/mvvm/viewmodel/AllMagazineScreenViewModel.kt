/*
 * Adds the screen's layout choice, starting as grid, to the shared paging state.
 */
package jp.co.valvilio.magazine.mvvm.viewmodel

import jp.co.valvilio.magazine.activity.AllMagazineActivity

open class AllMagazineScreenViewModel : BaseLatestIssuesViewModel() {

    var mDefaultLayout: AllMagazineActivity.LayoutType? = AllMagazineActivity.LayoutType.GRID

    fun setDefaultLayout(layout: AllMagazineActivity.LayoutType) {
        this.mDefaultLayout = layout
    }
}

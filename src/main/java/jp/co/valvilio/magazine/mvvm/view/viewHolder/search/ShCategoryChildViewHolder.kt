/*
 * Binds one row of the category list: it shows the category name and, on tap, opens the
 * all-magazines screen for that category through Navigator. Each bind sets both the text and a new
 * click listener from the current Category. A recycled holder therefore never points at an old
 * category, and clearOriginalView has nothing to reset.
 */
package jp.co.valvilio.magazine.mvvm.view.viewHolder.search

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.model.CategoryInfo
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.model.db.Category
import jp.co.valvilio.magazine.util.Navigator
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

class ShCategoryChildViewHolder private constructor(v: View, activity: FragmentActivity) :
    BaseIssueViewHolder<Category>(v, activity, R.dimen.issue_thumbnail_width, R.dimen.issue_thumbnail_height) {
    private val mCategoryItemName: TextView = v.findViewById(R.id.sh_category_item_name)
    private val mCategoryItemLayout: LinearLayout = v.findViewById(R.id.sh_category_item_layout_ll)

    public override fun setupOriginalView(categoryItem: Category) {
        mCategoryItemName.setText(categoryItem.categoryName)
        mCategoryItemLayout.setOnClickListener(View.OnClickListener {
            // The CategoryInfo is built from the row's id and name, with 0 as the third argument.
            val categoryInfo = CategoryInfo(
                categoryItem.categoryId,
                categoryItem.categoryName, 0
            )
            // Passes null as the third argument to openAllMagazines.
            Navigator.getInstance().openAllMagazines(activity, categoryInfo, null)
        })
    }

    override fun clearOriginalView() {}
    override fun initializeIcon(item: Category?) {}
    /**
     * Category rows map to no Issue, and together with listWithoutImage returning true, the base
     * class gets no image to load.
     */
    override fun toIssue(categoryItem: Category): Issue? {
        return null
    }

    protected override fun listWithoutImage(): Boolean {
        return true
    }

    companion object {
        /**
         * Returns the concrete holder type, so callers need no cast.
         */
        fun create(parent: ViewGroup, activity: FragmentActivity): ShCategoryChildViewHolder {
            val view: View = getItemView(parent, R.layout.mvvm_sh_category_child)
            return ShCategoryChildViewHolder(view, activity)
        }
    }
}

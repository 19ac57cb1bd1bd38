/*
 * Callback that receives the MySearchInfo item of the row that was clicked.
 */
package jp.co.valvilio.magazine.mvvm.view.adapter.searchHome

import jp.co.valvilio.magazine.model.MySearchInfo

interface OnItemClickListener {
    fun onItemClick(mySearchInfo: MySearchInfo)
}

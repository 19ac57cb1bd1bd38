/*
 * Callback that receives the text of a clicked suggestion as a keyword string.
 */
package jp.co.valvilio.magazine.mvvm.view.adapter.searchHome

interface OnInputItemClickListener {
    fun onItemClick(keyword: String)
}

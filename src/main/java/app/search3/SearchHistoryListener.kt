/*
 * Callback that receives the whole search history list each time the repository reports a change.
 */
package app.search3

import jp.co.valvilio.magazine.model.MySearchInfo

interface SearchHistoryListener {
    fun onChange(data: List<MySearchInfo>)
}

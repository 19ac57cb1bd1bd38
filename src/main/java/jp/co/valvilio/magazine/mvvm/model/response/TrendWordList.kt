/*
 * Plain data class holding a list of trend keywords together with an id and an update time.
 */
package jp.co.valvilio.magazine.mvvm.model.response

import androidx.annotation.Keep

@Keep
data class TrendWordList(
    var id: Long = 0,
    var trendWordList: List<TrendWord> = listOf(),
    var updateDate: Long = 0
)

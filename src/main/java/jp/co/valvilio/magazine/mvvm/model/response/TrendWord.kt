/*
 * Plain holder for one trend keyword, which defaults to an empty string.
 */
package jp.co.valvilio.magazine.mvvm.model.response

import androidx.annotation.Keep

@Keep
open class TrendWord(var keyword: String = "")

/*
 * Realm-stored single trend keyword, used as the element type of the Realm trend list.
 */
package jp.co.valvilio.magazine.mvvm.model.response

import androidx.annotation.Keep
import io.realm.RealmObject

@Keep
open class TrendWordResponse(var keyword: String = "") : RealmObject()

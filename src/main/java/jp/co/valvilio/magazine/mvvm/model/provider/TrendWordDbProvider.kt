/*
 * Binds the base Realm cache to TrendWordListResponse; the base change stream turns this type into
 * TrendWordList values.
 */
package jp.co.valvilio.magazine.mvvm.model.provider

import jp.co.valvilio.magazine.mvvm.model.response.TrendWordListResponse

class TrendWordDbProvider constructor(): BaseDbProvider<TrendWordListResponse>() {

    override fun getResponseClass(): Class<TrendWordListResponse> =
        TrendWordListResponse::class.java
}

/*
 * Binds the base Realm cache to HomeContentResponse and inherits its read, replace-on-save and
 * change-stream behaviour unchanged.
 */
package jp.co.valvilio.magazine.mvvm.model.provider

import jp.co.valvilio.magazine.mvvm.model.response.HomeContentResponse

class HomeContentDbProvider constructor(): BaseDbProvider<HomeContentResponse>() {

    override fun getResponseClass(): Class<HomeContentResponse> =
        HomeContentResponse::class.java
}

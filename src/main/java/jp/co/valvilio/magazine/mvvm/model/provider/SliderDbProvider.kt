/*
 * Realm cache for SliderResponse whose read returns the stored response with its sliders ordered
 * by position.
 */
package jp.co.valvilio.magazine.mvvm.model.provider

import io.realm.Realm
import jp.co.valvilio.magazine.mvvm.model.SliderResponse

class SliderDbProvider constructor(): BaseDbProvider<SliderResponse>() {

     override val response: SliderResponse? get() {
        // The copy is unmanaged, so sortSliderList reorders its list in place without a write
        // transaction and leaves the stored order unchanged.
        Realm.getDefaultInstance().use{localRealm->val result = localRealm.where(getResponseClass()).findFirst() as SliderResponse?
            return result?.let { localRealm.copyFromRealm(it) }?.also { it.sortSliderList(it) }

            }
        }

    override fun getResponseClass(): Class<SliderResponse> =
        SliderResponse::class.java
    }

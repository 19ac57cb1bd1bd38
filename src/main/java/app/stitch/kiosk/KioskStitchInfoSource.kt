/*
 * StitchService that hands stitch requests to an InfoService, either one stitch for an id and
 * locale or the default list for an id, with results going to the given callback.
 */
package app.stitch.kiosk

import app.account.InfoService
import app.stitch.callback.StitchInfoCallback
import app.stitch.service.StitchService
import com.ralvavan.stitch.domain.model.info.StitchInfo
import io.reactivex.Observable
import java.util.Locale

class KioskStitchInfoSource(private val connectionHelperKiosk: InfoService) : StitchService {

    override fun observeStitchInfo(): Observable<StitchInfo> {
        TODO("not implemented")
    }

    override fun fetchStitch(stitchId: String, locale: Locale, stitchListener: StitchInfoCallback) {
        connectionHelperKiosk.fetchInfo(stitchId, locale, stitchListener)
    }

    /**
     * This path passes no locale.
     */
    override fun fetchDefaultStitch(stitchId: String, stitchListener: StitchInfoCallback) {
        connectionHelperKiosk.fetchInfoList(stitchId, stitchListener)
    }
}

/*
 * Declares how stitch info is requested, either for a given locale or by default, with results
 * delivered to a callback, and exposes a stream of StitchInfo.
 */
package app.stitch.service

import com.ralvavan.stitch.domain.model.info.StitchInfo
import io.reactivex.Observable
import java.util.Locale
import app.stitch.callback.StitchInfoCallback

interface StitchService {
    fun fetchStitch(stitchId: String, locale: Locale, stitchListener: StitchInfoCallback)
    fun fetchDefaultStitch(stitchId: String, stitchListener: StitchInfoCallback)
    fun observeStitchInfo(): Observable<StitchInfo>
}

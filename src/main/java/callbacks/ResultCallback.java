/*
 * Receives either the StitchInfo result of an operation or the Throwable that made it fail.
 */
package callbacks;

import com.ralvavan.stitch.domain.model.info.StitchInfo;

public interface ResultCallback {
    void onResult(StitchInfo stitchInfo);
    void onError(Throwable t);
}

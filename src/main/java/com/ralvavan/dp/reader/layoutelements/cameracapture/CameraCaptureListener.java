/*
 * Callback contract for receiving the OrientationRatioAction produced by a camera capture.
 */
package com.ralvavan.dp.reader.layoutelements.cameracapture;

import actions.OrientationRatioAction;

public interface CameraCaptureListener {
    public void onCaptureResult(OrientationRatioAction ratioAction);
}

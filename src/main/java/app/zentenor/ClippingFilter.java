/*
 * Declares a test of whether a clipping file is accepted for a device id.
 */
package app.zentenor;

import com.ralvavan.dp.kioskwidgets.zentenor.ClippingFile;

public interface ClippingFilter {

    boolean accepts(ClippingFile clip, String deviceId);

}

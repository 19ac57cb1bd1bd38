/*
 * Error callback for the privacy value request; it stops the request queue it was built with, so
 * the queue's threads end and the stored value is left unchanged.
 */
package jp.co.valvilio.sdtd.user.internal;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

final class VersionErrorListener implements Response.ErrorListener {

    private final RequestQueue requestQueue;

    private VersionErrorListener(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    public static Response.ErrorListener create(RequestQueue requestQueue) {
        return new VersionErrorListener(requestQueue);
    }

    @Override public void onErrorResponse(VolleyError volleyError) {
        requestQueue.stop();
    }
}

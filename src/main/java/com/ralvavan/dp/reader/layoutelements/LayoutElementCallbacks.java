/*
 * Callbacks for readiness, pause, resume, detach and integer progress updates.
 */
package com.ralvavan.dp.reader.layoutelements;

public interface LayoutElementCallbacks {
    void onReady();
    void onPause2();
    void onResume2();
    void onDetach();
    void onProgress(int progression);
}

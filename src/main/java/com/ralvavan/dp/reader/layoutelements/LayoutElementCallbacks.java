package com.ralvavan.dp.reader.layoutelements;

public interface LayoutElementCallbacks {
    void onReady();
    void onPaused();
    void onResumed();
    void onDetach();
    void onProgress(int progression);
}

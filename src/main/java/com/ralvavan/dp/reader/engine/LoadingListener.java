/*
 * Callback pair that reports whether a load finished or failed.
 */
package com.ralvavan.dp.reader.engine;

public interface LoadingListener {

    void onLoaded();

    void onLoadFailed();
}
